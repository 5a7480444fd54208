/*
 * Declares an empty Spring configuration class that defines no beans.
 */
package com.quanovio.plugin.security.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class WebSecurityConfig {
}
