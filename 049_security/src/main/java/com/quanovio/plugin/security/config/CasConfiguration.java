/*
 * Declares the CAS single sign-on beans that WebSecurityConfig fetches from the context and places
 * in the filter chain. The service properties, the ticket validator and the user details service
 * feed the casProvider authentication provider. The entry point and the logout, single sign-out,
 * switch-user and custom filters are created here so they can be ordered later. CAS addresses
 * (intranet, outer, login, logout) come from CasServerConfig, and the application's own URLs from
 * AppServerConfig.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.filter.Ajax401Filter;
import com.quanovio.plugin.security.filter.CSRFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.property.AppServerConfig;
import com.quanovio.plugin.security.property.CasServerConfig;
import com.quanovio.plugin.security.service.DefaultUserDetailsService;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.authentication.switchuser.SwitchUserFilter;

/**
 * CAS 配置
 *
 */
@Configuration
public class CasConfiguration {
    @Autowired
    private CasServerConfig casServerConfig;
    @Autowired
    private AppServerConfig appServerConfig;
    @Autowired
    private UserDetailsService userDetailsService;


    /**
     * cas认证服务配置
     */
    @Bean
    public ServiceProperties serviceProperties() {
        ServiceProperties serviceProperties = new ServiceProperties();

        // The service URL is the application URL plus /login/cas, the same path
        // CasAuthenticationFilter processes in WebSecurityConfig. CAS returns the browser there
        // with the ticket, so both must change together. If getUrl() returns A, the service is
        // A/login/cas.
        serviceProperties.setService(appServerConfig.getUrl() + "/login/cas");
        //对所有请求中的票据进行认证
        serviceProperties.setAuthenticateAllArtifacts(true);

        return serviceProperties;

    }

    /**
     * 用于验证ServiceTicket，这里设置的地址是CAS服务器地址
     * * new Cas20ServiceTicketValidator("https://cas.example.org/cas")
     */
    @Bean
    public Cas20ServiceTicketValidator cas20ServiceTicketValidator() {
        // Tickets are validated against the intranet CAS address in a server-to-server call. The
        // browser-facing settings below use the outer, login and logout addresses instead.
        return new Cas20ServiceTicketValidator(casServerConfig.getIntranet());
    }

    /**
     * 单点登出过滤器，在WebSecurityConfig中添加到Security拦截链的filter中
     */
    @Bean
    public SingleSignOutFilter singleSignOutFilter() {
        SingleSignOutFilter outFilter = new SingleSignOutFilter();
        outFilter.setCasServerUrlPrefix(casServerConfig.getOuter());
        // Keeps the prefix set above from being replaced by filter init parameters when the
        // container initialises the filter.
        outFilter.setIgnoreInitConfiguration(true);

        return outFilter;
    }

    /**
     * 退出过滤器配置
     */
    @Bean
    public LogoutFilter logoutFilter() {
        // On a request to /logout, the filter clears the security context and then redirects to
        // the CAS logout address, so the CAS session ends as well.
        LogoutFilter logoutFilter = new LogoutFilter(casServerConfig.getLogout(),
                new LogoutHandler[]{new SecurityContextLogoutHandler()});
        //设置退出路径
        logoutFilter.setFilterProcessesUrl("/logout");
        return logoutFilter;
    }

    /**
     * Ajax 未登录 401拦截器配置
     */
    @Bean
    public Ajax401Filter ajax401Filter() {
        return new Ajax401Filter();
    }

    /**
     * CSR 配置
     */
    @Bean
    public CSRFilter csrFilter() {
        return new CSRFilter();
    }


    /**
     * 自定义header Token 配置
     */
    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }

    /**
     * cas 认证 Provider
     */
    @Bean("casProvider")
    public CasAuthenticationProvider casAuthenticationProvider() {
        CasAuthenticationProvider casAuthenticationProvider = new CasAuthenticationProvider();
        // The key marks the authentication tokens this provider creates; the provider rejects
        // tokens carrying a different key, so changing it invalidates existing CAS logins.
        casAuthenticationProvider.setKey("casProvider");
        // Inside this @Configuration class, calling @Bean methods returns the shared singleton
        // beans. The provider and the entry point therefore use the same ServiceProperties and
        // validator instances.
        casAuthenticationProvider.setServiceProperties(serviceProperties());
        casAuthenticationProvider.setTicketValidator(cas20ServiceTicketValidator());
        // The field-injected service is either a bean named userDetailsService supplied elsewhere
        // or DefaultUserDetailsService, which is created only when no bean of that name exists.
        casAuthenticationProvider.setUserDetailsService(userDetailsService);
        return casAuthenticationProvider;
    }

    /**
     * 用户信息和权限获取进行自定义扩展
     */
    @ConditionalOnMissingBean(name = "userDetailsService")
    @Bean
    public UserDetailsService userDetailsService() {
        return new DefaultUserDetailsService();
    }

    @Bean
    public ZTCasAuthenticationEntryPoint casAuthenticationEntryPoint() {
        // Given the shared service properties and the CAS login address; WebSecurityConfig
        // installs it as the entry point for unauthenticated requests.
        ZTCasAuthenticationEntryPoint zTCasAuthenticationEntryPoint = new ZTCasAuthenticationEntryPoint();
        //指定service相关信息
        zTCasAuthenticationEntryPoint.setServiceProperties(serviceProperties());
        //CAS服务登录地址
        zTCasAuthenticationEntryPoint.setLoginUrl(casServerConfig.getLogin());
        return zTCasAuthenticationEntryPoint;
    }


    /**
     * 用户名切换过滤器
     * url: /switch?userId=用户标识
     */
    @Bean
    public SwitchUserFilter switchUserFilter(UserDetailsService userDetailsService) throws Exception {
        // A request to /switch?userId=X loads X through the injected UserDetailsService and
        // re-authenticates the current user as X. It then redirects to the index page from
        // AppServerConfig.
        SwitchUserFilter switchUserFilter = new SwitchUserFilter();
        switchUserFilter.setUserDetailsService(userDetailsService);
        //切换时登录名称参数，默认swh_username
        switchUserFilter.setUsernameParameter("userId");
        switchUserFilter.setTargetUrl(appServerConfig.getIndex());//切换后跳转的URL
        switchUserFilter.setSwitchUserUrl("/switch");//切换用户连接
        return switchUserFilter;
    }


    /**
     * 此类的主要作用是用于解决单点退出的问题。spring security的web.xml中要加上才好
     * <listener>
     * <listener-class>org.jasig.cas.client.session.SingleSignOutHttpSessionListener</listener-class>
     * </listener>
     * 增加一个监听，也就是Session销毁的使用
     */
    @Bean
    public ServletListenerRegistrationBean servletListenerRegistrationBean() {
        ServletListenerRegistrationBean servletListenerRegistrationBean = new ServletListenerRegistrationBean();
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }


}
