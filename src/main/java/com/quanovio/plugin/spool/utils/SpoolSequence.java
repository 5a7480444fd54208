/*
 * Generates long message-pool ids from one process-wide Hutool Snowflake, so the ids are roughly
 * time-ordered.
 */
package com.quanovio.plugin.spool.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * 消息池序列号
 */
public final class SpoolSequence {

    private static final Snowflake SNOWFLAKE = IdUtil.getSnowflake();

    private SpoolSequence() {
    }

    public static long nextId() {
        return SNOWFLAKE.nextId();
    }
}
