/*
 * Hands out numeric IDs from the injected snowflake service, keyed by the caller's string or by
 * the current time.
 */
package com.quanovio.plugin.uuid.uuid;

import com.sankuai.inf.leaf.service.SnowflakeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 获取唯一ID
 *
 */
@Configuration
public class UUIDHelper {

    @Autowired
    private SnowflakeService snowflakeService;

    public Long getUUID(String key){
        return snowflakeService.getId(key).getId();
    }

    public Long getUUID(){
        // The key is the current millisecond time written as decimal text.
        return snowflakeService.getId(String.valueOf(System.currentTimeMillis())).getId();
    }
}
