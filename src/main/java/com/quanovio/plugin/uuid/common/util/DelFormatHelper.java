/*
 * Formats and parses date text in seven fixed patterns, either for the current instant or for
 * given values. Each pattern has its own SimpleDateFormat, created lazily and kept per thread in a
 * ThreadLocal, so a thread reuses its instance and never shares it with another thread. The
 * private getters create and store that instance on first use. The public methods format the
 * current time, convert between a Date and a pattern, or rewrite text from one pattern into
 * another. All formatters use the JVM default time zone and locale.
 */
package com.quanovio.plugin.uuid.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DelFormatHelper {
    private static final String sdf17_string = "yyyyMMddHHmmssSSS";
    /**
     * Starts empty in every thread, and getSdf17 fills it on the first call made in that thread.
     */
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf17 = new ThreadLocal<>();

    private static final String sdf14_string = "yyyyMMddHHmmss";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf14 = new ThreadLocal<>();

    private static final String sdf_string = "yyyy-MM-dd HH:mm:ss";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf = new ThreadLocal<>();

    private static final String sdfYearMonth_string = "yyyyMM";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonth = new ThreadLocal<>();

    private static final String sdfYearMonthDay_string = "yyyyMMdd";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonthDay = new ThreadLocal<>();

    private static final String sdfYearMonthDay2_string = "yyyy-MM-dd";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonthDay2 = new ThreadLocal<>();

    private static final String sdfymdhm_string = "yyyy-MM-dd HH:mm";   //2002-06-11 16:00
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfymdhmg = new ThreadLocal<>();


    /**
     * Returns this thread's formatter and creates and caches it on the first call; every private
     * getter below follows this same lazy pattern.
     */
    private static SimpleDateFormat getSdf17() {
        SimpleDateFormat sdf17 = threadLocalSdf17.get();
        if (sdf17 == null) {
            sdf17 = new SimpleDateFormat(sdf17_string);
            threadLocalSdf17.set(sdf17);
        }
        return sdf17;
    }
    private static SimpleDateFormat getSdf14() {
        SimpleDateFormat sdf14 = threadLocalSdf14.get();
        if (sdf14 == null) {
            sdf14 = new SimpleDateFormat(sdf14_string);
            threadLocalSdf14.set(sdf14);
        }
        return sdf14;
    }
    /**
     * Reads the same ThreadLocal as getSdfYearMonthDay2, so both getters return one shared
     * 'yyyy-MM-dd' instance per thread.
     */
    private static SimpleDateFormat getDateSdf() {
        SimpleDateFormat sdf = threadLocalSdfYearMonthDay2.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat(sdfYearMonthDay2_string);
            threadLocalSdfYearMonthDay2.set(sdf);
        }
        return sdf;
    }
    private static SimpleDateFormat getSdf() {
        SimpleDateFormat sdf = threadLocalSdf.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat(sdf_string);
            threadLocalSdf.set(sdf);
        }
        return sdf;
    }


    private static SimpleDateFormat getSdfYearMonth() {
        SimpleDateFormat sdfYearMonth = threadLocalSdfYearMonth.get();
        if (sdfYearMonth == null) {
            sdfYearMonth = new SimpleDateFormat(sdfYearMonth_string);
            threadLocalSdfYearMonth.set(sdfYearMonth);
        }
        return sdfYearMonth;
    }

    private static SimpleDateFormat getSdfymdhmDay() {
        SimpleDateFormat sdfymdhmDay = threadLocalSdfymdhmg.get();
        if (sdfymdhmDay == null) {
            sdfymdhmDay = new SimpleDateFormat(sdfymdhm_string);
            threadLocalSdfymdhmg.set(sdfymdhmDay);
        }
        return sdfymdhmDay;
    }


    private static SimpleDateFormat getSdfYearMonthDay() {
        SimpleDateFormat sdfYearMonthDay = threadLocalSdfYearMonthDay.get();
        if (sdfYearMonthDay == null) {
            sdfYearMonthDay = new SimpleDateFormat(sdfYearMonthDay_string);
            threadLocalSdfYearMonthDay.set(sdfYearMonthDay);
        }
        return sdfYearMonthDay;
    }



    public static String getDateStringFor14Nums() {
        return getSdf14().format(new Date(System.currentTimeMillis()));

    }
    public static String getNowTimeForString() {
        return getSdf().format(new Date(System.currentTimeMillis()));

    }

    /**
     * Parses text in 'yyyy-MM-dd HH:mm:ss' and rewrites it as 14 digits with no separators; input
     * whose start does not match the first pattern throws ParseException.
     */
    public static String getNowTimeForString(String dateStr) throws ParseException {
        return getSdf14().format(getSdf().parse(dateStr));
    }
    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll over
     * into the next year instead of failing.
     */
    public static Date fromSdfToDate(String dateStr) throws ParseException {
        return getSdf().parse(dateStr);
    }
    public static Date strToDate(String dateStr) throws ParseException {
        return getDateSdf().parse(dateStr);
    }

    public static Date fromStrymdhmToDate(String dateStr) throws ParseException {
        return getSdfymdhmDay().parse(dateStr);

    }

    public static Date fromSdf17ToDate(String dateStr) throws ParseException {
        return getSdf17().parse(dateStr);
    }
    public static Date fromSdf14ToDate(String dateStr) throws ParseException {
        return getSdf14().parse(dateStr);
    }
    public static String fromDateToSdf17(Date date) {
        return getSdf17().format(date);
    }

    /**
     * Parsing the 'yyyyMM' text gives year times 100 plus month, a six-digit int that sorts in the
     * same order as the dates.
     */
    public static Integer getNowYearAndMonth() {
        return Integer.parseInt(getSdfYearMonth().format(new Date(System.currentTimeMillis())));
    }

    public static String getNowYearAndMonthDayString() {
        return getSdfYearMonthDay().format(new Date(System.currentTimeMillis()));

    }

    /**
     * Returns the six calendar months before the current one as yyyyMM integers, newest first;
     * called in a January, the first entry is December and the last is July of the previous year.
     */
    public static Integer[] getOldSexMonthBefNow() {
        Integer[] months = new Integer[6];
        SimpleDateFormat format = getSdfYearMonth();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);

        // Each pass steps back one more month from the calendar's running value; day-of-month
        // clamping in short months has no effect because only year and month are formatted.
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.MONTH, -1);
            Date m = calendar.getTime();
            months[i - 1] = Integer.parseInt(format.format(m));
        }
        return months;
    }

    /**
     * Yesterday in 'yyyyMMdd'; adding -1 to DAY_OF_MONTH rolls back across month and year
     * boundaries.
     */
    public static String getYesterdayYearMonthDay() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date m = calendar.getTime();
        // Builds a new formatter on each call rather than using the thread-local one, with the
        // same pattern as getSdfYearMonthDay.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      return sdf.format(m);
    }

    /**
     * Uses the same instant minus one day as getYesterdayYearMonthDay, but formats it to the
     * second as 14 digits.
     */
    public static String getForworday() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date m = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return  sdf.format(m);
    }

    /**
     * Reads the same ThreadLocal as getSdfymdhmDay, so both getters yield one shared 'yyyy-MM-dd
     * HH:mm' instance per thread.
     */
    private static SimpleDateFormat getSdfYmdhm() {
        SimpleDateFormat sdfYearMonthDay = threadLocalSdfymdhmg.get();
        if (sdfYearMonthDay == null) {
            sdfYearMonthDay = new SimpleDateFormat(sdfymdhm_string);
            threadLocalSdfymdhmg.set(sdfYearMonthDay);
        }
        return sdfYearMonthDay;
    }
    public static String getNowYearMothDayHourMin() {
        return getSdfYmdhm().format(new Date(System.currentTimeMillis()));
    }

    public static String getNowYearAndMonthString() {
        return getSdfYearMonth().format(new Date(System.currentTimeMillis()));

    }
    private static SimpleDateFormat getSdfYearMonthDay2() {
        SimpleDateFormat sdfYearMonthDay = threadLocalSdfYearMonthDay2.get();
        if (sdfYearMonthDay == null) {
            sdfYearMonthDay = new SimpleDateFormat(sdfYearMonthDay2_string);
            threadLocalSdfYearMonthDay2.set(sdfYearMonthDay);
        }
        return sdfYearMonthDay;
    }

    /**
     * Formats now as 'yyyyMMdd' and parses it back, which drops the time; the result is the start
     * of today in the default time zone.
     */
    public static Date getNowYearAndMonthDay() throws ParseException {
        String dateStr = getSdfYearMonthDay().format(new Date(System.currentTimeMillis()));
        return getSdfYearMonthDay().parse(dateStr);
    }

    public static Date getNowYearAndMonthDay(String dateStr) throws ParseException {
        return getSdfYearMonthDay().parse(dateStr);
    }
    /**
     * Wraps epoch milliseconds in a Date with no formatting or rounding.
     */
    public static Date longToDate(long currentTime) {
        Date date = new Date(currentTime);
        return date;
    }
    public static String fromDateToSdf(Date date) {
        return getSdf().format(date);
    }
    public static String fromDateToStr(Date date) {
        return getDateSdf().format(date);
    }
}
