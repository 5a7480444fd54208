/*
 * Date parsing helper that turns parse failures into unchecked exceptions.
 */
package com.quanovio.plugin.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 按格式解析日期文本, 无法解析时抛出 IllegalArgumentException
     */
    public static Date strToDate(String text, String pattern) {
        try {
            // A new SimpleDateFormat is made on every call because the class is not thread-safe.
            // Parsing is lenient by default, so month 13 rolls over into the next year.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + text, e);
        }
    }
}
