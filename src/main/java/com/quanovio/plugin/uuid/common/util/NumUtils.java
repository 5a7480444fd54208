/*
 * Derives a numeric key from a device number string.
 */
package com.quanovio.plugin.uuid.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumUtils {
    private static final Logger logger = LoggerFactory.getLogger(NumUtils.class);

    public static Long getNumH3(String deviceNumber) {
        logger.debug("获取号分段H3分库建开始...");
        logger.debug("deviceNumber = " + deviceNumber);
        // Keeps all but the last four characters, so '123456789' gives 12345; fewer than five
        // characters or non-digits throw.
        Long numH3 = Long.valueOf(deviceNumber.substring(0, deviceNumber.length() - 4));
        logger.debug("获取号分段H3分库建结果，numH3 = " + numH3);
        return numH3;
    }
}
