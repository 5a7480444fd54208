package com.quanovio.plugin.util.safety;

import java.nio.charset.StandardCharsets;

/**
 * SM4 master key of SecurityUtil's save-encryption: the system property "safety.mkey"
 * (16 ASCII characters), which the deployment must set.
 */
public class Mkey {

    public static final String MKEY_PROPERTY = "safety.mkey";

    /**
     * @param save true for the save-encryption key (the only master key there is)
     * @throws IllegalStateException when the system property is not set
     */
    public static byte[] getMkeyKey(boolean save) {
        String mkey = System.getProperty(MKEY_PROPERTY);
        if (mkey == null) {
            throw new IllegalStateException("system property " + MKEY_PROPERTY + " is not set");
        }
        return mkey.getBytes(StandardCharsets.UTF_8);
    }
}
