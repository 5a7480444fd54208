package com.quanovio.plugin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Checks the token of a token-plugin request: the lower-case hex MD5 of "k1=v1&k2=v2..." over the
 * sorted parameters (UTF-8), the way the portal signs the test headers.
 */
public class MD5TokenUtil {

    private MD5TokenUtil() {
    }

    public static boolean verifySign(String token, TreeMap<String, String> params) throws NoSuchAlgorithmException {
        if (token == null) {
            return false;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signText(params).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), token.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    static String signText(TreeMap<String, String> params) {
        return params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }
}
