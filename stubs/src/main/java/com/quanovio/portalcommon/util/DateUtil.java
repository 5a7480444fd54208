package com.quanovio.portalcommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the portal library's date helper.
 */
public class DateUtil {

    public static String formatDateWithMS(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String nowTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
