/*
 * Builds the Spring Security filter chain for CAS single sign-on. Static resource patterns bypass
 * security entirely, and every other request must be authenticated, apart from signup paths.
 * Filters defined as beans in CasConfiguration and in this class are fetched from the application
 * context and placed relative to standard Spring Security filters. configureGlobal registers the
 * casProvider bean, so the manager behind CasAuthenticationFilter can validate CAS tickets.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.auth.SuccessHandler;
import com.quanovio.plugin.security.auth.XHttpSessionSecurityContextRepository;
import com.quanovio.plugin.security.filter.Ajax401Filter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.interceptor.CasFilterSecurityInterceptor;
import com.quanovio.plugin.security.property.AppServerConfig;
import com.quanovio.plugin.security.property.FilterStaticConfig;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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

/**
 * Web 安全配置
 *
 */
@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(WebSecurityConfig.class);

    @Autowired
    private CasFilterSecurityInterceptor myFilterSecurityInterceptor;
    @Autowired
    private FilterStaticConfig filterStaticConfig;
    @Autowired
    private AppServerConfig appServerConfig;

    /**
     * 忽略拦截安全配置
     */
    @Override
    public void configure(WebSecurity web) throws Exception {
        // Each pattern is added in its own try, so a failing pattern is logged while the rest are
        // still ignored. Ignored paths get no security context and run through none of the filters
        // below.
        filterStaticConfig.getResources().forEach(resource -> {
            try {
                web.ignoring().antMatchers(resource);
            } catch (Exception e) {
                log.error("白名单配置异常：{}",e);
            }
        });
    }


    @Override
    protected void configure(HttpSecurity http) throws Exception {
        log.info("###########  进入configure  ############");

        // 设置Header
        http.headers().frameOptions().disable();
        // 关闭 csrf 防护
        http.csrf().disable();

        //设置Security 上下文持久化仓库
        http.securityContext().securityContextRepository(new XHttpSessionSecurityContextRepository());

        // Request matchers are checked in order, so this permit rule must come before
        // anyRequest().authenticated(). A signup URL matches it first and needs no login.
        http.authorizeRequests().antMatchers("/**/users/signup/**").permitAll();


        http
                .authorizeRequests()
                .anyRequest()
                .authenticated();

        http.logout().permitAll();

        // 设置CAS 认证
        ZTCasAuthenticationEntryPoint casAuthenticationEntryPoint = getApplicationContext().getBean(ZTCasAuthenticationEntryPoint.class);

        // This is the bean declared at the bottom of this class. The success handler is set here
        // rather than in that bean method, so CAS logins end with SuccessHandler's redirect.
        CasAuthenticationFilter casAuthenticationFilter = getApplicationContext().getBean(CasAuthenticationFilter.class);
        casAuthenticationFilter.setAuthenticationSuccessHandler(getApplicationContext().getBean(SuccessHandler.class));

        SingleSignOutFilter singleSignOutFilter = getApplicationContext().getBean(SingleSignOutFilter.class);

        LogoutFilter logoutFilter = getApplicationContext().getBean(LogoutFilter.class);
        Ajax401Filter ajax401Filter = getApplicationContext().getBean(Ajax401Filter.class);
        SwitchUserFilter switchUserFilter = getApplicationContext().getBean(SwitchUserFilter.class);
        TokenAuthenticationFilter tokenAuthenticationFilter = getApplicationContext().getBean(TokenAuthenticationFilter.class);

        // Switch-user runs after the standard authorization interceptor, and
        // CasFilterSecurityInterceptor runs just before it. The token filter sits before the
        // username-password filter position, and the custom logout filter before the standard one.
        // Single sign-out and the Ajax 401 filter run before CAS ticket processing, so CAS logout
        // requests are seen before any ticket handling.
        http
                .addFilterAfter(switchUserFilter, FilterSecurityInterceptor.class)
                .exceptionHandling().authenticationEntryPoint(casAuthenticationEntryPoint)
                .and()
                .addFilter(casAuthenticationFilter)
                .addFilterBefore(logoutFilter, LogoutFilter.class)
                .addFilterBefore(singleSignOutFilter, CasAuthenticationFilter.class)
                .addFilterBefore(ajax401Filter, CasAuthenticationFilter.class)
                // 添加自定义的过滤器
                .addFilterBefore(myFilterSecurityInterceptor, FilterSecurityInterceptor.class)
                .addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class)
        ;
        //拦截所有请求
        http.antMatcher("/**");
    }


    /**
     * 身份验证管理器生成器配置
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        // The provider is looked up by name, so the casProvider configured in CasConfiguration is
        // the one registered. authenticationManager() is later built from this builder.
        AuthenticationProvider authenticationProvider = (AuthenticationProvider) getApplicationContext().getBean("casProvider");
        auth.authenticationProvider(authenticationProvider);
    }

    /**
     * 增加一个监听，也就是Session销毁的使用
     */
    @Bean
    public ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> singleSignOutHttpSessionListener() {
        ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> servletListenerRegistrationBean = new ServletListenerRegistrationBean<>();
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }


    /**
     * CAS验证过滤
     *
     * @param serviceProperties 属性配置
     * @return cas 验证过滤器
     * @throws Exception 异常信息
     */
    @Bean
    public CasAuthenticationFilter casAuthenticationFilter(ServiceProperties serviceProperties) throws Exception {
        CasAuthenticationFilter casAuthenticationFilter = new CasAuthenticationFilter();
        casAuthenticationFilter.setServiceProperties(serviceProperties);
        // Only requests to this path are treated as ticket submissions; all other requests pass
        // through the filter unchanged.
        casAuthenticationFilter.setFilterProcessesUrl("/login/cas");
        // The manager comes from configureGlobal's builder, where the only provider registered is
        // casProvider.
        casAuthenticationFilter.setAuthenticationManager(authenticationManager());
        // On successful authentication the chain stops and the success handler writes the
        // response, so the ticket request itself never reaches a controller.
        casAuthenticationFilter.setContinueChainBeforeSuccessfulAuthentication(false);
        return casAuthenticationFilter;
    }


}
