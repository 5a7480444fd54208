/*
 * Builds the CAS single sign-on beans from the CAS and application server settings: service
 * properties, ticket validator, authentication provider, login entry point, logout and single
 * sign-out filters, user switching and a session listener. The provider and entry point both call
 * serviceProperties(), and because the class is a @Configuration the repeated call returns the one
 * shared bean. The user details service falls back to DefaultUserDetailsService when no bean named
 * userDetailsService exists, and that service feeds both the CAS provider and the switch-user
 * filter.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.cas.SingleSignOutFilter;
import com.quanovio.plugin.security.filter.Ajax401Filter;
import com.quanovio.plugin.security.filter.CSRFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.property.AppServerConfig;
import com.quanovio.plugin.security.property.CasServerConfig;
import com.quanovio.plugin.security.service.DefaultUserDetailsService;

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
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.authentication.switchuser.SwitchUserFilter;

/**
 * CAS认证配置类
 */
@Configuration
public class CasConfiguration {

    @Autowired
    private CasServerConfig casServerConfig;
    @Autowired
    private AppServerConfig appServerConfig;
    @Autowired
    private UserDetailsService userDetailsService;

    @Bean
    public ServiceProperties serviceProperties() {
        ServiceProperties serviceProperties = new ServiceProperties();
        // The service URL is the application URL plus "/login/cas", the path
        // CasAuthenticationFilter processes in WebSecurityConfig; an application URL of X gives
        // X/login/cas.
        serviceProperties.setService(appServerConfig.getUrl() + "/login/cas");
        // Lets a ticket carried on any request, not only on the service path, be validated.
        serviceProperties.setAuthenticateAllArtifacts(true);
        return serviceProperties;
    }

    //cas 票据验证
    @Bean
    public Cas20ServiceTicketValidator cas20ServiceTicketValidator() {
        // Tickets are validated against the intranet CAS address, while the single sign-out filter
        // and login redirects use the outer one.
        return new Cas20ServiceTicketValidator(casServerConfig.getIntranet());
    }

    //单点登出
    @Bean
    public SingleSignOutFilter singleSignOutFilter() {
        SingleSignOutFilter outFilter = new SingleSignOutFilter();
        outFilter.setCasServerUrlPrefix(casServerConfig.getOuter());
        outFilter.setIgnoreInitConfiguration(true);
        outFilter.setClusterNodeUrls(casServerConfig.getClusterIp());
        return outFilter;
    }

    //登出拦截
    @Bean
    public LogoutFilter logoutFilter() {
        // A request to /logout clears the session and security context through
        // SecurityContextLogoutHandler and then redirects to the CAS logout address.
        LogoutFilter logoutFilter = new LogoutFilter(casServerConfig.getLogout(),
                new SecurityContextLogoutHandler()
        );
        logoutFilter.setFilterProcessesUrl("/logout");
        return logoutFilter;

    }

    //ajax状态返回拦截
    @Bean
    public Ajax401Filter ajax401Filter() {
        return new Ajax401Filter();
    }

    //跨站请求拦截
    @Bean
    public CSRFilter csrFilter() {
        return new CSRFilter();
    }

    //token认证
    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }

    /*
     * 认证用户的来源，此处为cas验证
     */
    @Bean("casProvider")
    public CasAuthenticationProvider casAuthenticationProvider() {
        CasAuthenticationProvider provider = new CasAuthenticationProvider();
        // The key is stored in the tokens this provider issues and is checked when those tokens
        // are authenticated again.
        provider.setKey("casProvider");
        provider.setServiceProperties(serviceProperties());
        provider.setTicketValidator(cas20ServiceTicketValidator());
        // 加载用户信息
        provider.setUserDetailsService(userDetailsService);
        return provider;
    }

    @ConditionalOnMissingBean(name = "userDetailsService")
    @Bean
    public UserDetailsService userDetailsService() {
        return new DefaultUserDetailsService();
    }

    @Bean
    public ZTCasAuthenticationEntryPoint casAuthenticationEntryPoint() {
        ZTCasAuthenticationEntryPoint entryPoint = new ZTCasAuthenticationEntryPoint();
        entryPoint.setServiceProperties(serviceProperties());
        // Unauthenticated browsers are redirected to the CAS login address, carrying the service
        // URL built above.
        entryPoint.setLoginUrl(casServerConfig.getLogin());
        return entryPoint;
    }

    // 添加用户切换
    @Bean
    public SwitchUserFilter switchUserFilter(UserDetailsService userDetailsService) throws Exception {
        SwitchUserFilter switchUserFilter = new SwitchUserFilter();
        switchUserFilter.setUserDetailsService(userDetailsService);
        // A request to /switch with a userId parameter loads that user through the service and
        // then redirects to the application index page.
        switchUserFilter.setUsernameParameter("userId");
        switchUserFilter.setTargetUrl(appServerConfig.getIndex());
        switchUserFilter.setSwitchUserUrl("/switch");
        return switchUserFilter;
    }

    // 单点支持
    @Bean
    public ServletListenerRegistrationBean servletListenerRegistrationBean() {
        ServletListenerRegistrationBean servletListenerRegistrationBean = new ServletListenerRegistrationBean();
        // Registers the CAS client listener that removes a session from single sign-out tracking
        // when the HTTP session ends.
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }

}
