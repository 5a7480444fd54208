/*
 * Spring configuration class that holds an injected pub/sub client and declares a bean method
 * named "pluginCacheMap" whose body is empty.
 */
package com.quanovio.plugin.config;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Description: 数据查询监听配置</p>
 */
@Configuration
public class HpartyCheckWatcher {
    private static final Logger log = LogManager.getLogger(HpartyCheckWatcher.class);

    @Resource
    private HpartyCheckPubSubRedisClient hpartyCheckPubSubRedisClient;


    @Bean(name = "pluginCacheMap")
    public void dataWatcherListenable() throws Exception {
    }
}
