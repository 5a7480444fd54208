/*
 * Hands out long IDs from one lazily built Hutool Snowflake shared across the JVM; nextId builds
 * it on first use with double-checked locking, then delegates to it.
 */
package com.quanovio.plugin.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成ID工具
 *
 */
public class Sequence {
    private static final Logger log = LoggerFactory.getLogger(Sequence.class);

    /**
     * Volatile keeps other threads from seeing a partly built instance through the unlocked first
     * check.
     */
    private volatile static Snowflake snowflake = null;

    private Sequence() {
    }

    private static Snowflake initInstance() {
        if (snowflake == null) {
            synchronized (Sequence.class) {
                // Rechecks under the lock so a thread that waited never replaces an instance built
                // meanwhile.
                if (snowflake == null) {
                    // Derives IDs from 0 to 15 from this host and process once per JVM; later calls reuse this pair.
                    long dataCenterId = IdUtil.getDataCenterId(15);
                    long workId = IdUtil.getWorkerId(dataCenterId, 15);
                    snowflake = IdUtil.createSnowflake(workId, dataCenterId);
                }
            }
        }
        return snowflake;
    }

    public static long nextId() {
        return initInstance().nextId();
    }


}
