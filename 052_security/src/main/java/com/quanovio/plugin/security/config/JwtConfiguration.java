/*
 * Registers the two security filters, CSRSeFilter and TokenAuthenticationFilter, as Spring beans
 * so they are created by the container.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.filter.CSRSeFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JwtConfiguration {

    @Bean
    public CSRSeFilter csrFilter() {
        // CSRSeFilter has no members, so this bean only provides an instance.
        return new CSRSeFilter();
    }

    /**
     * token认证过滤
     */
    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }

}
