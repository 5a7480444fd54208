package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of the dayao ERP login: success, and the token with its lifetime (seconds) in data.
 */
@Data
public class DaYaoErpRefreshTokenRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private TokenData data;

    @Data
    public static class TokenData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String access_token;

        private Long expires_in;
    }
}
