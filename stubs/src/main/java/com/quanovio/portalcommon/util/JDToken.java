package com.quanovio.portalcommon.util;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the portal library's token helper: lower-case hex MD5 of the UTF-8 text.
 */
public class JDToken {

    public static String getMD5Str(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
