package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * OAuth2插件用户表 ability_provide_oauth
 */
@Data
public class AbilityProvideOauthPo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oauthId;

    private String username;

    /**
     * SM4 hex of the password
     */
    private String password;

    private String clientId;

    private String clientSecret;

    private Long clusterId;

    /**
     * the JWT last issued
     */
    private String accessToken;

    /**
     * token lifetime in seconds
     */
    private String accessTokenValidity;

    /**
     * 1 签到, 0 签退
     */
    private Integer startSwitch;

    private Date createdTime;
}
