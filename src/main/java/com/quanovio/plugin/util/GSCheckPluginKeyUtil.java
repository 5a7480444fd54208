/*
 * Static helpers that build Redis key names and random tokens; the abstract class holds only
 * static members.
 */
package com.quanovio.plugin.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Random;

public abstract class GSCheckPluginKeyUtil {
    private static final String REDIS_TOKEN_PREFIX = "gs_check_plugin_redis_token_";

    public static final String REDIS_TOKEN_KEY_PREFIX = "gs_check_plugin_redis_token_key_";

    /**
     * One shared SecureRandom supplies both the character picks and the 0–999 number in
     * createToken.
     */
    private static final Random RANDOM = new SecureRandom();

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

    /**
     * 根据 token clusterId supplierCode获取token key
     */
    public static String getTokenKey(String token, Long clusterId, String supplierCode){
        // Example: token "ab12", clusterId 7 and supplierCode "S1" give
        // "gs_check_plugin_redis_token_ab12_7_S1"; a null clusterId is appended as "null".
        StringBuilder key = new StringBuilder(REDIS_TOKEN_PREFIX);
        key.append(token).append('_').append(clusterId).append('_').append(supplierCode);
        return key.toString();
    }

    /**
     * Builds a seed from 10 random characters of CHARACTERS, a number from 0 to 999 and the
     * current epoch milliseconds, then returns its MD5 as lowercase hex. BigInteger.toString(16)
     * drops leading zeros, so the result can be shorter than 32 characters.
     */
    public static String createToken() throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        sb.append(RANDOM.nextInt(1000)).append(System.currentTimeMillis());
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(sb.toString().getBytes(StandardCharsets.UTF_8));
        return (new BigInteger(1, messageDigest.digest())).toString(16);
    }

    /**
     * Prints one generated token.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException {
        System.out.println(createToken());
    }
}
