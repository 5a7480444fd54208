/*
 * Holds the OAuth2 server base URL and client public key, read from properties oauth2Url and
 * clientPublicKey, each empty when unset.
 */
package com.quanovio.plugin.security.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OauthConfig {


    @Value("${oauth2Url:}")
    private String oauth2Url;


    @Value("${clientPublicKey:}")
    private String clientPublicKey;


    public String getOauth2Url() {
        return oauth2Url;
    }

    public String getClientPublicKey() {
        return clientPublicKey;
    }

    /**
     * Status the OAuth2 endpoints return on success, compared ignoring case.
     */
    public static final String SUCCESSCODE = "0000";
}
