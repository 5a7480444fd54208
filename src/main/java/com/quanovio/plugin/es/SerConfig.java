/*
 * Spring configuration that adds classpath default.properties to the environment for property
 * lookups.
 */
package com.quanovio.plugin.es;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:default.properties")
public class SerConfig {

}
