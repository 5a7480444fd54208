package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of a supplier's token endpoint: success, and the token with its lifetime (seconds) in
 * result (or data, as some suppliers name it).
 */
@Data
public class RefreshTokenRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private TokenResult result;

    private TokenResult data;

    @Data
    public static class TokenResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private String access_token;

        private Long expires_in;
    }
}
