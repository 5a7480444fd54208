package com.hitachivantara.hcp.common.auth;

/**
 * Stand-in for the HCP SDK (not served by any registry): access key and secret of a namespace user.
 */
public class LocalCredentials {

    private final String accessKey;
    private final String secretKey;

    public LocalCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
