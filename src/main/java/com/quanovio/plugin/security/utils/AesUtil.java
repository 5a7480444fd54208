package com.quanovio.plugin.security.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

/**
 * AES/ECB/PKCS5Padding with a 16-character key; the cipher text is Base64 (or hex).
 */
public class AesUtil {

    /**
     * @return the plain text, or "" when the text does not decrypt with this key
     */
    public static String decryptStr(String cipherText, String key) {
        try {
            return SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).decryptStr(cipherText);
        } catch (Exception e) {
            return "";
        }
    }
}
