package com.quanovio.plugin.security.config;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 * Spring Security 配置
 */
public class UmcSecurityWebApplicationInitializer extends AbstractSecurityWebApplicationInitializer {
}
