/*
 * Defines two shared string constants, "token" and "appkey".
 */
package com.quanovio.plugin.constant;

/**
 * Interface fields are implicitly public static final.
 */
public interface JdHpartyCheckConstants {
    /**
     * token
     */
    String APPEND_TOKEN = "token";
    /**
     * appkey
     */
    String APPEND_APPKEY = "appkey";
}
