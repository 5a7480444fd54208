/*
 * Registers the TAP client's Spring beans: a RestTemplate, a TapCaller built from the bound tap.*
 * properties, and an invocation handler. TapProperties is enabled here so that it can be injected
 * into tapCaller.
 */
package com.quanovio.plugin.tapclient.config;

import com.quanovio.plugin.tapclient.proxy.TapCaller;
import com.quanovio.plugin.tapclient.proxy.TapClientInvocationHandler;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.web.client.RestTemplate;

/**
 * TAP客户端: the caller and, per bound interface, a fresh invocation handler
 * (handler.bind(Api.class) gives the proxy).
 */
@Configuration
@EnableConfigurationProperties(TapProperties.class)
public class TapClientConfig {

    @Bean
    public RestTemplate tapRestTemplate() {
        return new RestTemplate();
    }

    @Bean
    public TapCaller tapCaller(TapProperties tapProperties) {
        // The properties bean comes from the @EnableConfigurationProperties registration on this
        // class.
        return new TapCaller(tapProperties);
    }

    /**
     * Prototype scope gives every injection point or getBean call its own new handler instead of
     * one shared singleton.
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public TapClientInvocationHandler tapClientInvocationHandler() {
        return new TapClientInvocationHandler();
    }
}
