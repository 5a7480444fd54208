/*
 * Provides two @Bean methods, each returning a newly constructed filter, a UmcCSRFilter and a
 * UmcTokenAuthenticationFilter, with no settings applied to either here.
 */
package com.zenronix.umc.security.config;

import com.zenronix.umc.security.filter.UmcCSRFilter;
import com.zenronix.umc.security.filter.UmcTokenAuthenticationFilter;

import org.springframework.context.annotation.Bean;

public class UmcJwtConfiguration {

    public UmcJwtConfiguration() {
    }

    @Bean
    public UmcCSRFilter csrFilter() {
        return new UmcCSRFilter();
    }

    @Bean
    public UmcTokenAuthenticationFilter tokenAuthenticationFilter(){
        return new UmcTokenAuthenticationFilter();
    }
}
