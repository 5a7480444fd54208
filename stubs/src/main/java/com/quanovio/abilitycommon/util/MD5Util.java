package com.quanovio.abilitycommon.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * Stand-in for the gateway library's MD5 helper: lower-case hex MD5 of the UTF-8 text.
 */
public class MD5Util {

    public static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
