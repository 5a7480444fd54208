package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of a token service called with a form: success, and the token with its lifetime
 * (seconds) in result.
 */
@Data
public class G3PlusRefreshTokenRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;

    private TokenResult result;

    @Data
    public static class TokenResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private String access_token;

        private Long expires_in;
    }
}
