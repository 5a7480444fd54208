/*
 * Carries one record of per-plugin, per-region credentials: the client id and secret, a user
 * login, the current access token with its expiry, the path used to refresh it, a running flag and
 * the call protocol code. @Data supplies accessors, toString, equals and hashCode, but there is no
 * builder or all-args constructor.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 政务Token表
 */
@Data
@EqualsAndHashCode
public class G3PlusHpartyCheckTokenPO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    private Long hpartyCheckTokenId;
    /**
     * 插件id
     */
    private Long pluginId;
    /**
     * 认证分配编码
     */
    private String regionCode;
    /**
     * 认证用户名ID
     */
    private String clientId;
    /**
     * 访问Token
     */
    private String accessToken;
    /**
     * 认证秘钥
     */
    private String clientSecret;
    /**
     * 认证用户名
     */
    private String userName;
    /**
     * 认证密码
     */
    private String userPassword;
    /**
     * token刷新路径
     */
    private String tokenPath;
    /**
     * 运行状态 0 暂停 1 运行中
     */
    private Integer isRunning;
    /**
     * token过期时间
     */
    private Date expiresIn;
    private Date createTime;
    private Date updateTime;
    /**
     * 调用协议 0,json 1,form
     */
    private String callProtocol;
}
