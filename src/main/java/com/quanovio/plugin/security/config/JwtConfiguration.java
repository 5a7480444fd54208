/*
 * Declares the CSRF, token and custom filter beans. For the token and custom filters it also adds
 * registration beans that are switched off. WebSecurityConfig fetches those two beans from the
 * context and places them in the Spring Security chain. The CSRF filter bean gets no such disabled
 * registration here.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.config.filter.CustomFilter;
import com.quanovio.plugin.security.filter.CSRFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 过滤器注册
 *
 */
@Configuration
public class JwtConfiguration {


    /**
     * CSRFilter注册
     */
    @Bean
    public CSRFilter csrFilter() {
        return new CSRFilter();
    }

    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }

    @Bean
    public CustomFilter customFilter() {
        return new CustomFilter();
    }

    /**
     * The two filters run inside the security chain only, not a second time as plain servlet filters.
     */
    @Bean
    public FilterRegistrationBean<TokenAuthenticationFilter> tokenAuthenticationFilterRegistration(TokenAuthenticationFilter filter) {
        FilterRegistrationBean<TokenAuthenticationFilter> registration = new FilterRegistrationBean<>(filter);
        // Without this disabled registration, Spring Boot would also map the filter bean into the
        // servlet container on its own. The filter would then run once there and again inside the
        // security chain.
        registration.setEnabled(false);
        return registration;
    }

    @Bean
    public FilterRegistrationBean<CustomFilter> customFilterRegistration(CustomFilter filter) {
        FilterRegistrationBean<CustomFilter> registration = new FilterRegistrationBean<>(filter);
        registration.setEnabled(false);
        return registration;
    }


}
