/*
 * Uppercases a name and replaces each character outside A-Z, 0-9 and underscore, so
 * "order.create-v2" becomes "ORDER_CREATE_V2". Null stays null.
 */
package com.quanovio.plugin.spool.utils;

/**
 * 消息通道(主题、标签、组)命名: 大写, 非字母数字与下划线的字符替换为下划线
 */
public final class SpoolChannelNaming {

    private SpoolChannelNaming() {
    }

    public static String get(String name) {
        return name == null ? null : name.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
    }
}
