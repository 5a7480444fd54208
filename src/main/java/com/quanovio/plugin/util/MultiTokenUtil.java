package com.quanovio.plugin.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5 of the multiTokenHPC token refresh (password and sign): lower-case hex of the UTF-8 text.
 */
public class MultiTokenUtil {

    public static String getMD5Str(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
