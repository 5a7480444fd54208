package com.quanovio.portalcommon.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the portal library's token signer: lower-case hex MD5 of "k1=v1&k2=v2..." over the
 * sorted parameters (UTF-8).
 */
public class MD5TokenUtil {

    public static String sign(TreeMap<String, String> params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String text = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
