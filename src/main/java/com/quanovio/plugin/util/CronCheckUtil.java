package com.quanovio.plugin.util;

import org.quartz.CronExpression;

/**
 * Checks the refresh intervals (Quartz cron expressions) of the token plugins.
 */
public class CronCheckUtil {

    public static boolean isValidExpression(String cron) {
        return cron != null && CronExpression.isValidExpression(cron);
    }
}
