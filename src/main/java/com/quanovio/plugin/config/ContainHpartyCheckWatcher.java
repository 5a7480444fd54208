/*
 * Spring configuration that injects the pub/sub client. Its bean method named
 * containPluginCacheMap returns void and has an empty body, so it sets up nothing in the shown
 * code.
 */
package com.quanovio.plugin.config;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ContainHpartyCheckWatcher {
    
    private static final Logger log = LogManager.getLogger(ContainHpartyCheckWatcher.class);
    
    @Resource
    private ContainHpartyCheckPubSubRedisClient containHpartyCheckPubSubRedisClient;
    
    @Bean(name = "containPluginCacheMap")
    public void dataContainWatcherListenable() throws Exception {
    }
}
