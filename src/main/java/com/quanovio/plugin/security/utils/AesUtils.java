package com.quanovio.plugin.security.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts response data (JsonReturnValueHandler) with AES/ECB/PKCS5Padding and the default login.originalKey;
 * the result is Base64.
 */
public class AesUtils {

    private static final String KEY = "1234567890123456";

    public static String encrypt(String content) {
        return SecureUtil.aes(KEY.getBytes(StandardCharsets.UTF_8)).encryptBase64(content);
    }
}
