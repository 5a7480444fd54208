/*
 * Static null and emptiness checks. The private constructor blocks instances.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

/**
 * 空值判断工具
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        // A string made only of spaces is not empty: " " gives false, since only null or length 0
        // counts.
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }
}
