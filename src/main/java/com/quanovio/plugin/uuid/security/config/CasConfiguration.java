/*
 * Builds the CAS single sign-on beans from the CasServerConfig and AppServerConfig properties:
 * service properties, ticket validator, authentication provider, entry point, and several servlet
 * filters. The service URL is the app URL plus "/login/cas", and the provider and entry point both
 * read it through serviceProperties(). Inside a @Configuration class that inner call returns the
 * same singleton bean. Tickets are validated against the intranet CAS address, while the entry
 * point and single sign-out filter use the login and outer addresses. WebSecurityConfig fetches
 * several of these beans by type, or by the name "casProvider", and places them in its filter
 * chain.
 */
package com.quanovio.plugin.uuid.security.config;

import com.quanovio.cas.SingleSignOutFilter;
import com.quanovio.plugin.uuid.security.filter.Ajax401Filter;
import com.quanovio.plugin.uuid.security.filter.CSRFilter;
import com.quanovio.plugin.uuid.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.uuid.security.property.AppServerConfig;
import com.quanovio.plugin.uuid.security.property.CasServerConfig;
import com.quanovio.plugin.uuid.security.service.DefaultUserDetailsService;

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
        // This path must equal the "/login/cas" that CasAuthenticationFilter processes in
        // WebSecurityConfig, since CAS sends the browser back here with the ticket.
        serviceProperties.setService(appServerConfig.getUrl() + "/login/cas");
        // Lets the CAS filter authenticate a ticket artifact found on any request, not only on the
        // service URL.
        serviceProperties.setAuthenticateAllArtifacts(true);
        return serviceProperties;
    }

    @Bean
    public Cas20ServiceTicketValidator cas20ServiceTicketValidator() {
        // The validator calls the intranet CAS address, which is separate from the outer address
        // that browsers are sent to.
        return new Cas20ServiceTicketValidator(casServerConfig.getIntranet());
    }

    @Bean
    public SingleSignOutFilter singleSignOutFilter() {
        SingleSignOutFilter outFilter = new SingleSignOutFilter();

        outFilter.setCasServerUrlPrefix(casServerConfig.getOuter());
        outFilter.setIgnoreInitConfiguration(true);//忽略初始化配置
        outFilter.setClusterNodeUrls(casServerConfig.getClusterIp());
        return outFilter;
    }

    @Bean
    public LogoutFilter logoutFilter() {
        // A request to /logout clears the local security context through
        // SecurityContextLogoutHandler. The browser is then redirected to the CAS logout URL, so
        // the single sign-on session ends as well.
        LogoutFilter logoutFilter = new LogoutFilter(casServerConfig.getLogout(), new SecurityContextLogoutHandler());
        logoutFilter.setFilterProcessesUrl("/logout");
        return logoutFilter;
    }

    @Bean
    public Ajax401Filter ajax401Filter() {
        return new Ajax401Filter();
    }

    @Bean
    public CSRFilter csrFilter() {
        return new CSRFilter();
    }

    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter() {
        return new TokenAuthenticationFilter();
    }

    /**
     * Configures CAS   Authentication Provider
     *
     * @return CasAuthenticationProvider   object
     */
    @Bean(value = {"casProvider"})
    public CasAuthenticationProvider casAuthenticationProvider() {

        CasAuthenticationProvider provider = new CasAuthenticationProvider();

        // The provider stores a hash of this key in the CasAuthenticationTokens it issues and
        // checks it when a token comes back. Changing the key invalidates tokens already issued.
        provider.setKey("casProvider");
        provider.setServiceProperties(serviceProperties());
        // 设置 1）验证器 和  2）用户细节服务
        provider.setTicketValidator(cas20ServiceTicketValidator());
        // Uses the injected field, which holds either the host application's own service or the
        // DefaultUserDetailsService defined below.
        provider.setUserDetailsService(userDetailsService);

        //授权过程中，CASAutenticationProvider 的 userDetailsService负责授权过程完成后的加载用户细节，即演变成 userDetails对象
        return provider;
    }

    /**
     * The default is only registered when no bean named userDetailsService already exists, so a
     * host application can supply its own.
     */
    @ConditionalOnMissingBean(name = "userDetailsService")
    @Bean
    public UserDetailsService userDetailsService() {
        return new DefaultUserDetailsService();
    }

    @Bean
    public ZTCasAuthenticationEntryPoint casAuthenticationEntryPoint() {
        ZTCasAuthenticationEntryPoint entryPoint = new ZTCasAuthenticationEntryPoint();
        // Shares the service URL with the provider, so the login redirect and ticket validation
        // name the same service.
        entryPoint.setServiceProperties(serviceProperties());
        entryPoint.setLoginUrl(casServerConfig.getLogin());
        return entryPoint;
    }

    @Bean
    public SwitchUserFilter switchUserFilter(UserDetailsService userDetailsService)
            throws Exception
    {
        SwitchUserFilter switchUserFilter = new SwitchUserFilter();
        switchUserFilter.setUserDetailsService(userDetailsService);
        // A request to /switch with parameter userId switches to that user, loaded through the
        // given UserDetailsService. On success the browser is sent to the app index page.
        switchUserFilter.setUsernameParameter("userId");
        switchUserFilter.setTargetUrl(appServerConfig.getIndex());
        switchUserFilter.setSwitchUserUrl("/switch");
        return switchUserFilter;
    }

    /**
     * 注册CAS单点登出的会话监听器。
     */
    @Bean
    public ServletListenerRegistrationBean servletListenerRegistrationBean() {
        ServletListenerRegistrationBean servletListenerRegistrationBean =
                new ServletListenerRegistrationBean();

        // SingleSignOutHttpSessionListener reacts to destroyed HTTP sessions so that single
        // sign-out no longer tracks them.
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }
}
