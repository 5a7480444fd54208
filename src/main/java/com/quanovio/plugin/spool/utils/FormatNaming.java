/*
 * Formats table-name prefixes by delegating to SpoolChannelNaming, so the same
 * uppercase-and-underscore rule applies.
 */
package com.quanovio.plugin.spool.utils;

/**
 * 库表名前缀的命名格式化
 */
public final class FormatNaming {

    private FormatNaming() {
    }

    public static String get(String name) {
        return SpoolChannelNaming.get(name);
    }
}
