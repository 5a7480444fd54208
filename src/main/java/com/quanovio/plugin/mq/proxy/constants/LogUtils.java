/*
 * Wraps an slf4j logger so that each line starts with "[Plugin-Mq-Proxy] " and ends with its
 * arguments in brackets when any are given. Each method checks its level first, so a line is only
 * built when it will be logged.
 */
package com.quanovio.plugin.mq.proxy.constants;

import java.util.Arrays;

import org.slf4j.Logger;

/**
 * Log lines of the proxy: the text, then the arguments if any.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void info(Logger logger, String msg, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(line(msg, args));
        }
    }

    public static void warn(Logger logger, String msg, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(line(msg, args));
        }
    }

    public static void debug(Logger logger, String msg, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(line(msg, args));
        }
    }

    /**
     * Arguments are appended, not substituted: line("sent", new Object[]{"a", 1}) gives
     * "[Plugin-Mq-Proxy] sent [a, 1]", so a {} in msg stays literal. Null or empty args add
     * nothing.
     */
    private static String line(String msg, Object[] args) {
        return "[Plugin-Mq-Proxy] " + msg + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args));
    }
}
