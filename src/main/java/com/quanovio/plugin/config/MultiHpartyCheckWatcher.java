/*
 * Spring configuration class that holds the token Redis listener and declares a bean method named
 * multiPluginCacheMap whose body is empty.
 */
package com.quanovio.plugin.config;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 *监听器配置类
 */
@Configuration
public class MultiHpartyCheckWatcher {

    private static final Logger log = LogManager.getLogger(MultiHpartyCheckWatcher.class);



    @Resource
    MultiHpartyCheckPubSubRedisClient multiHpartyCheckPubSubRedisClient;

    @Bean(name = "multiPluginCacheMap")
    public void dataWatcherListenable() throws Exception {
    }

}
