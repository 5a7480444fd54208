/*
 * Stand-in for the platform library's id service (com.quanovio.atp): snowflake ids from Hutool.
 */
package com.quanovio.atp.base.service;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import org.springframework.stereotype.Component;

@Component
public class SnowflakeIdGenerator implements IdGenerator {

    private final Snowflake snowflake = IdUtil.getSnowflake();

    @Override
    public long snowflakeId() {
        return snowflake.nextId();
    }

    @Override
    public String batchId() {
        return snowflake.nextIdStr();
    }
}
