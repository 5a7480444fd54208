package com.quanovio.plugin.util.safety;

import java.nio.charset.StandardCharsets;

/**
 * SM4 master key of SecurityUtil's save-encryption: the system property "safety.mkey"
 * (16 ASCII characters), else DEFAULT_MKEY.
 */
public class Mkey {

    public static final String MKEY_PROPERTY = "safety.mkey";
    public static final String DEFAULT_MKEY = "quanovio-mkey-01";

    /**
     * @param save true for the save-encryption key (the only master key there is)
     */
    public static byte[] getMkeyKey(boolean save) {
        return System.getProperty(MKEY_PROPERTY, DEFAULT_MKEY).getBytes(StandardCharsets.UTF_8);
    }
}
