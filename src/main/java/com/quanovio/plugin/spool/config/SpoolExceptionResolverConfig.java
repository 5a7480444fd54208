/*
 * Registers a SpoolExceptionResolver as a Spring-managed bean and logs when the bean is created.
 */
package com.quanovio.plugin.spool.config;

import com.quanovio.plugin.spool.handler.SpoolExceptionResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 异常统一拦截类的注册
 **/

@Configuration
public class SpoolExceptionResolverConfig {

    private static final Logger log = LoggerFactory.getLogger(SpoolExceptionResolverConfig.class);

    /**
     * Spring calls this once for the singleton bean, so the log line appears once per context.
     */
    @Bean
    public SpoolExceptionResolver getExceptionResolverBean(){
        log.info("异常拦截加载！");
        return new SpoolExceptionResolver();
    }
}
