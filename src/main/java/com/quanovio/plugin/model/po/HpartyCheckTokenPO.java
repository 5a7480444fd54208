package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Row updated by a refresh sync; all five fields are checked for emptiness before the update.
 */
@Data
public class HpartyCheckTokenPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The admin side's token row (025): id, credentials, token path, expiry, running flag, times.
     */
    private Long hpartyCheckTokenId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String tokenPath;

    private Date expiresIn;

    private Integer isRunning;

    private Date createTime;

    private Date updateTime;

    /**
     * 集成工单Id
     */
    private Long pluginId;

    /**
     * 地区
     */
    private String regionCode;

    /**
     * 账号
     */
    private String clientId;

    /**
     * access_token
     */
    private String accessToken;

    /**
     * 调用能力的协议
     */
    private String callProtocol;

}
