/*
 * Returns true for null or a zero-length string; a string of spaces counts as non-empty.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
