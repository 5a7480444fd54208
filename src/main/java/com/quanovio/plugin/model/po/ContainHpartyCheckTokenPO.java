package com.quanovio.plugin.model.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * hparty 认证Token缓存表
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ContainHpartyCheckTokenPO implements Serializable {

    /**
     * hparty鉴权id
     */
    private Long hpartyCheckTokenId;

    /**
     * 能力插件表id
     */
    private Long pluginId;

    /**
     * 账号名
     * 对应account_name
     */
    private String accName;

    /**
     * 账号id
     * 集团ID
     */

    private String accId;

    /**
     * 账号密码
     * 部署包加密串，不进行数据加解密
     */

    private String oapkey;

    /**
     * 请求消息
     */
    private String reqMsg;

    /**
     * 是否运行中 0 否 1 是
     * 分布式锁 锁状态
     */
    private Integer isRunning;

    /**
     * token
     */
    private String accessToken;

    /**
     * token到期时间
     */
    private Date expiresIn;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * 错误日志
     * 如果状态错误 记录错误原因
     */
    private String errorLog;

    /**
     * redis过期时间
     */
    private Long redisExpiresIn;

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes.
     * Because it is static, Lombok leaves it out of the builder, the constructors, the accessors,
     * equals and hashCode.
     */
    private static final long serialVersionUID = 1L;
}
