/*
 * Spring configuration that registers one ExceptionResolver instance as a bean, named getBean
 * after its factory method.
 */
package com.quanovio.plugin.uuid.common.config;

import com.quanovio.plugin.uuid.common.interceptor.ExceptionResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebConfig {

    @Bean
    public ExceptionResolver getBean(){
        return new ExceptionResolver();
    }
}
