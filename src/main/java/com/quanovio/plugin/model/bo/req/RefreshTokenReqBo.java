package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * OAuth2换取token请求: clientSecret and userPassword are SM4 hex under the timestamp
 * (yyyy-MM-dd HH:mm:ss without ':' and ' ')
 */
@Data
public class RefreshTokenReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;

    private String clientId;

    private String timestamp;

    private String clientSecret;

    private String userPassword;
}
