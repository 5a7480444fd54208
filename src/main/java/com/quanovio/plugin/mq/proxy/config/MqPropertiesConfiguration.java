/*
 * Builds one Properties bean holding every mq.* setting the Spring environment can list, each with
 * the value the environment resolves for it.
 */
package com.quanovio.plugin.mq.proxy.config;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;

/**
 * The senders and consumer registers read their broker settings from the Properties beans: this one holds the mq.*
 * settings.
 */
@Configuration
public class MqPropertiesConfiguration {

    @Bean
    public Properties mqProperties(ConfigurableEnvironment environment) {
        Properties props = new Properties();
        // Sources are walked in the environment's order. Only enumerable sources can list their
        // names, so a key held only in another kind of source is never copied.
        environment.getPropertySources().forEach(source -> {
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    // The value comes from environment.getProperty, so precedence and placeholders
                    // are applied even for a name found in a lower source. containsKey skips names
                    // already copied, and the null check matters because Properties rejects null
                    // values.
                    if (name.startsWith("mq.") && !props.containsKey(name) && environment.getProperty(name) != null) {
                        props.setProperty(name, environment.getProperty(name));
                    }
                }
            }
        });
        return props;
    }
}
