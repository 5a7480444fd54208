/*
 * Builds prefixed cache key strings for tokens per cluster and creates random tokens as MD5 hex
 * strings; both helpers share the prefix constant and the SecureRandom source, and need no call
 * order.
 */
package com.quanovio.plugin.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Random;

public abstract class ZSCheckPluginKeyUtil {
    private static final String REDIS_TOKEN_PREFIX = "zs_check_plugin_redis_token_";
    public static final String REDIS_TOKEN_KEY_PREFIX = REDIS_TOKEN_PREFIX + "key_";

    private static final Random RANDOM = new SecureRandom();
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS") ;
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

    /**
     * 组合后的key
     */
    public static String getTokenKey(String token,Long clusterId){
        // For token "ab" and clusterId 7 the result is "zs_check_plugin_redis_token_ab_7_"; a null
        // argument appends the text "null".
        StringBuilder stringBuilder = new StringBuilder(REDIS_TOKEN_PREFIX);
        stringBuilder.append(token).append("_");
        stringBuilder.append(clusterId).append("_");
        return stringBuilder.toString();
    }

    /**
     * 生成随机token，返回其md5摘要的十六进制串
     */
    public static String createToken() throws NoSuchAlgorithmException {
        StringBuilder stringBuilder = new StringBuilder();

        // Ten characters drawn from the 62-character alphabet, then a number from 0 to 999 and the
        // current millisecond time, form the digest input.
        for(int i=0;i<10;i++){
            stringBuilder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        stringBuilder.append(RANDOM.nextInt(1000));
        stringBuilder.append(System.currentTimeMillis());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(stringBuilder.toString().getBytes());
        // Signum 1 keeps the 16-byte digest positive; toString(16) drops leading zeros, so the hex
        // string has at most 32 characters and can be shorter.
        return new BigInteger(1, md5.digest()).toString(16);
    }


    /**
     * Prints one freshly generated token.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException {
        System.out.println(createToken());
    }
}
