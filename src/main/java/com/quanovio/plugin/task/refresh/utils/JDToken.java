package com.quanovio.plugin.task.refresh.utils;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * MD5 of the JD token refresh's password and sign: lower-case hex of the UTF-8 text.
 */
public class JDToken {

    public static String getMD5Str(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
