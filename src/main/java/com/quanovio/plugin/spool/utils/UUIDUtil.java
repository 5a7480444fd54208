/*
 * Generates identifiers made of the fixed prefix ESB, the current time formatted as yyyyMMddHHmmss
 * (14 digits) and a 6-digit random number, giving 23 characters in all.
 */
package com.quanovio.plugin.spool.utils;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description: UUID 生成工具 ESB+14位时间+6位随机数
 */
public final class UUIDUtil {
    private static Logger logger = LogManager.getLogger(UUIDUtil.class);
    private static final String ESB = "ESB";
    private static final Random RANDOM = new Random();
    private static final String DATE_FORMAT_DATETIME = "yyyyMMddHHmmss";

    public static String generateUuid() {
        String currentDateTime = TimeUtils.getNowTimeSecond(DATE_FORMAT_DATETIME);
        StringBuilder sb = new StringBuilder(ESB);
        sb.append(currentDateTime).append(getRandom(6));
        return sb.toString();
    }

    private static long getRandom(int n) {
        long min = 1, max = 9;
        for (int i = 1; i < n; i++) {
            min *= 10;
            max *= 10;
        }
        // For n = 6 the loop leaves min = 100000 and max = 900000, so the scaled double falls in 0
        // to 799999 and the result in 100000 to 899999, always exactly n digits.
        long rangeLong = (long) (ThreadLocalRandom.current().nextDouble() * (max - min)) + min;
        return rangeLong;
    }

    /**
     * Prints one generated identifier and one 6-digit random number for a manual check.
     */
    public static void main(String[] args) {
        System.out.println(UUIDUtil.generateUuid());
        System.out.println(UUIDUtil.getRandom(6));
    }

}
