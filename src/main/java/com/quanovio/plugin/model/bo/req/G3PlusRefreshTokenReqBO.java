/*
 * Holds the client and user credentials, timestamp and grant type for a G3Plus token refresh, all
 * as strings.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * G3Plus token刷新请求
 */
@Data
public class G3PlusRefreshTokenReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String clientId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String timestamp;

    private String grantType;
}
