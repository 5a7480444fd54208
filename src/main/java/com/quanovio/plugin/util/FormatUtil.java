/*
 * Static helpers that convert between XML and JSON text through Hutool, and that format and parse
 * times as strings. Each date method builds a fresh SimpleDateFormat from the given pattern and
 * works in the JVM's default time zone.
 */
package com.quanovio.plugin.util;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.quanovio.plugin.exception.InterfaceException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * FormatUtil
 *
 * @desc 格式化类工具
 */
public class FormatUtil {
    /**
     * A name rather than a SimpleDateFormat pattern; the other constants are patterns for the
     * methods below.
     */
    public static final String DATE_FORMAT_TIMESTAMP = "TimeStamp";
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_DATETIME_POINT_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATE_FORMAT_DATETIME_COLON_SSS = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * XML转JSON
     *
     * @param xml
     * @return
     */
    public static String xmlToJson(String xml) {
        JSONObject jsonObject = JSONUtil.parseFromXml(xml);
        return jsonObject.toString();
    }

    /**
     * JSON转XML
     *
     * @param jsonString
     * @return
     */
    public static String jsonToXml(String jsonString) {
        JSONObject jsonObject = JSONUtil.parseObj(jsonString);
        return JSONUtil.toXmlStr(jsonObject);
    }

    /**
     * 获取时间,String类型，格式为yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public static String getTime() {
        return getTimeWithFormat(DATE_FORMAT_DATETIME);
    }

    /**
     * 获取时间,String类型，使用指定的格式
     *
     * @param dateFormat
     * @return
     */
    public static String getTimeWithFormat(String dateFormat) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not meant to
        // be shared across threads.
        DateFormat df = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        return df.format(calendar.getTime());
    }

    /**
     * 获取时间戳,String类型
     *
     * @return
     */
    public static String getTimeStamp() {
        // Milliseconds since the epoch as decimal text, the form that timestampToDateFormat and
        // dateFormatToTimestamp use.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 时间戳转为指定格式的时间
     *
     * @param dateStr 时间戳
     * @param format  格式,影响日期返回的格式
     * @return
     */
    public static String timestampToDateFormat(String dateStr, String format) {
        DateFormat df = new SimpleDateFormat(format);
        // dateStr must be epoch milliseconds; non-numeric text throws NumberFormatException, which
        // is not wrapped.
        return df.format(new Date(Long.parseLong(dateStr)));
    }

    /**
     * 指定格式的时间转为时间戳
     *
     * @param dateStr 时间
     * @param format  时间的格式
     * @return
     */
    public static String dateFormatToTimestamp(String dateStr, String format) {
        DateFormat df = new SimpleDateFormat(format);
        try {
            // parse reads from the start of dateStr and may leave trailing text unread; only a
            // ParseException is turned into InterfaceException.
            return String.valueOf(df.parse(dateStr).getTime());
        } catch (ParseException e) {
            throw new InterfaceException("\n\t时间与指定格式不匹配!", e);
        }
    }
}
