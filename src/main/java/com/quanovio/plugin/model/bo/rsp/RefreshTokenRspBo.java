/*
 * A nullable Boolean success sits beside a result code and message; the token data is in result,
 * where expires_in is a Long and time a string.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * OAuth2换取token结果
 */
@Data
public class RefreshTokenRspBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean success;

    private String resultCode;

    private String resultMessage;

    private TokenRspBO result;

    @Data
    public static class TokenRspBO implements Serializable {
        private static final long serialVersionUID = 1L;

        private String access_token;

        private String refresh_token;

        private String time;

        private Long expires_in;
    }
}
