package com.quanovio.plugin.security.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Encrypts response data (JsonReturnValueHandler) with AES/ECB/PKCS5Padding and the setting login.originalKey,
 * the key that the login page encrypts with; the result is Base64.
 */
@Component
public class AesUtils {

    private static String key;

    @Value("${login.originalKey}")
    public void setKey(String originalKey) {
        key = originalKey;
    }

    public static String encrypt(String content) {
        return SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).encryptBase64(content);
    }
}
