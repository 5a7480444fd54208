package com.quanovio.plugin.uuid.security.config;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * Registers Spring Security's springSecurityFilterChain servlet filter when the application starts
 * in a servlet container.
 */
public class SecurityWebApplicationInitializer extends AbstractSecurityWebApplicationInitializer {
}
