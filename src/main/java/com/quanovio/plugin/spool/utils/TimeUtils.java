/*
 * Formats dates as text and measures the time between two date strings. Each format call builds
 * its own SimpleDateFormat, so no formatter is shared between threads. Parsing and duration text
 * come from Hutool DateUtil.
 */
package com.quanovio.plugin.spool.utils;

import cn.hutool.core.date.BetweenFormatter;
import cn.hutool.core.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public final class TimeUtils {

    private static final String FORMAT_MS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String getNowTimeMs() {
        return getTimeSecond(FORMAT_MS, new Date());
    }

    public static String getNowTimeSecond() {
        return getTimeSecond(FORMAT_SECOND, new Date());
    }

    public static String getNowTimeSecond(String format) {
        return getTimeSecond(format, new Date());
    }

    public static String getNowTimeSecond(Date date) {
        // A null date returns null instead of throwing.
        return date == null ? null : getTimeSecond(FORMAT_SECOND, date);
    }

    public static String getTimeSecond(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 文本转时间, 无法解析时抛出异常
     */
    public static Date strTolDate(String time) {
        if (time == null || time.trim().isEmpty()) {
            throw new IllegalArgumentException("时间为空");
        }
        // DateUtil.parse detects the pattern from the text, so strings in either format above
        // parse back.
        return DateUtil.parse(time.trim());
    }

    /**
     * 两个时间文本之间的耗时, 如 "1秒20毫秒"
     */
    public static String timeCalculation(String startTime, String endTime) {
        // The cost is end minus start, so a start later than the end gives a negative value. An
        // end 1.02 seconds after the start gives 1020 ms, formatted as "1秒20毫秒".
        long cost = strTolDate(endTime).getTime() - strTolDate(startTime).getTime();
        return DateUtil.formatBetween(cost, BetweenFormatter.Level.MILLISECOND);
    }
}
