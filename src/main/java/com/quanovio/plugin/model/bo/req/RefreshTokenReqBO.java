package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of a token plugin's call to a supplier's token endpoint.
 */
@Data
public class RefreshTokenReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String timestamp;

    private String timeStampSpare;

    private String grantType;
}
