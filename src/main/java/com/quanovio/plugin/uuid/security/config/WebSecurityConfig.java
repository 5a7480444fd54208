/*
 * Assembles the Spring Security filter chain for CAS login. Static resource patterns from
 * FilterStaticConfig bypass security entirely. Signup paths are open, and every other request must
 * be authenticated. Filter beans from CasConfiguration and this class are fetched from the
 * application context and placed relative to standard filters. The casProvider bean is the one
 * authentication provider this class registers. Security contexts held in the session are stored
 * through XHttpSessionSecurityContextRepository.
 */
package com.quanovio.plugin.uuid.security.config;

import com.quanovio.cas.SingleSignOutFilter;
import com.quanovio.plugin.uuid.security.auth.XHttpSessionSecurityContextRepository;
import com.quanovio.plugin.uuid.security.filter.Ajax401Filter;
import com.quanovio.plugin.uuid.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.uuid.security.interceptor.CasFilterSecurityInterceptor;
import com.quanovio.plugin.uuid.security.property.FilterStaticConfig;

import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.switchuser.SwitchUserFilter;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(WebSecurityConfig.class);

    @Value("${cas.server.host.outer}")
    private String casUrl;
    @Value("${app.server.host.url}")
    private String appUrl;
    @Autowired
    private CasFilterSecurityInterceptor myFilterSecurityInterceptor;
    @Autowired
    private FilterStaticConfig filterStaticConfig;

    @Override
    public void configure(WebSecurity web) throws Exception {
        // Each pattern is registered on its own, so an exception on one is logged and the
        // remaining patterns are still applied.
        filterStaticConfig.getResources().forEach(resource->{
            try {
                web.ignoring().antMatchers(resource);
            } catch (Exception e) {
                log.error("白名单配置异常：{}", e);
            }
        });
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // With frame options off, no X-Frame-Options header is sent and pages may be shown inside
        // frames.
        http
                .headers()
                .frameOptions().disable();
        http.csrf().disable();
        http.securityContext().securityContextRepository(new XHttpSessionSecurityContextRepository());
        // Rules match in the order they are added, so the signup permit must come before
        // anyRequest().authenticated() or it would never apply.
        http.authorizeRequests().antMatchers("/**/users/signup/**").permitAll();
        http.authorizeRequests().anyRequest().authenticated();
        http.logout().permitAll();
        // Each lookup by type throws if the context holds no bean of that type, or more than one.
        ZTCasAuthenticationEntryPoint entryPoint = getApplicationContext().getBean(ZTCasAuthenticationEntryPoint.class);
        CasAuthenticationFilter casAuthenticationFilter = getApplicationContext().getBean(CasAuthenticationFilter.class);
        SingleSignOutFilter singleSignOutFilter = getApplicationContext().getBean(SingleSignOutFilter.class);
        LogoutFilter logoutFilter = getApplicationContext().getBean(LogoutFilter.class);
        Ajax401Filter ajax401Filter = getApplicationContext().getBean(Ajax401Filter.class);
        SwitchUserFilter switchUserFilter = getApplicationContext().getBean(SwitchUserFilter.class);
        TokenAuthenticationFilter tokenAuthenticationFilter = getApplicationContext().getBean(TokenAuthenticationFilter.class);

        // The switch-user filter runs after FilterSecurityInterceptor, so only authorized requests
        // reach it. The CAS logout filter sits ahead of the standard LogoutFilter, so /logout
        // redirects to CAS. Single sign-out and Ajax401 filters run before CAS ticket
        // authentication. The custom interceptor precedes the standard one, and token
        // authentication precedes the username-password filter.
        http
                .addFilterAfter(switchUserFilter, FilterSecurityInterceptor.class)
                .exceptionHandling()
                .authenticationEntryPoint(entryPoint)
                .and().addFilter(casAuthenticationFilter)
                .addFilterBefore(logoutFilter, LogoutFilter.class)
                .addFilterBefore(singleSignOutFilter, CasAuthenticationFilter.class)
                .addFilterBefore(ajax401Filter, CasAuthenticationFilter.class)
                .addFilterBefore(myFilterSecurityInterceptor, FilterSecurityInterceptor.class)
                .addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
        // Binds this chain to every path; only the ignored static resources skip it.
        http.antMatcher("/**");
    }

    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {

       /*
        获取 BeanName = casProvider 的Bean，该Bean位于CasConfiguration类中创建。
        */
        AuthenticationProvider authenticationProvider = (AuthenticationProvider) getApplicationContext().getBean("casProvider");
        // The manager built from this builder is the one casAuthenticationFilter obtains through
        // authenticationManager(), so tickets sent to /login/cas are validated by the CAS
        // provider.
        auth.authenticationProvider(authenticationProvider);
    }

    /**
     * 注册CAS单点登出的会话监听器。
     */
    @Bean
    public ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> singleSignOutHttpSessionListener() {
        ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> servletListenerRegistrationBean =
                new ServletListenerRegistrationBean();

        // The listener lets single sign-out react when HTTP sessions are destroyed;
        // CasConfiguration also registers one.
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }

    @Bean
    public CasAuthenticationFilter casAuthenticationFilter(ServiceProperties properties) throws Exception {
        CasAuthenticationFilter casAuthenticationFilter = new CasAuthenticationFilter();
        casAuthenticationFilter.setServiceProperties(properties);
        // Must match the path at the end of the service URL set in CasConfiguration, or the
        // returned ticket would not be processed.
        casAuthenticationFilter.setFilterProcessesUrl("/login/cas");
        // authenticationManager() comes from the adapter and is backed by the provider added in
        // configureGlobal.
        casAuthenticationFilter.setAuthenticationManager(authenticationManager());
        // After a successful ticket login the chain stops here, and the success handler decides
        // the response instead of passing the /login/cas request further down.
        casAuthenticationFilter.setContinueChainBeforeSuccessfulAuthentication(false);
        return casAuthenticationFilter;
    }

}
