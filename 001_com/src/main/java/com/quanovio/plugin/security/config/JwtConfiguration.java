/*
 * Registers CSRFilter and TokenAuthenticationFilter as Spring beans; WebSecurityConfig takes the
 * TokenAuthenticationFilter bean from the application context and places it in the security filter
 * chain.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.filter.CSRFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JwtConfiguration {

    @Bean
    public CSRFilter csrFilter() {
        return new CSRFilter();
    }

    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }


}
