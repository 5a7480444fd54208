/*
 * Builds the CAS single sign-on beans that WebSecurityConfig fetches and places in the filter
 * chain. Service properties point CAS back at the application's /login/cas, and a CAS 2.0 ticket
 * validator checks tickets against the intranet CAS address. The "casProvider" provider combines
 * these with the user details service, and the entry point sends unauthenticated users to the CAS
 * login page. Logout, single sign-out and user switching filters are also defined, and every
 * address comes from CasServerConfig and AppServerConfig. serviceProperties() is called directly
 * from the provider and entry point; the @Configuration proxy returns the same bean for each call.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.filter.Ajax401Filter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.property.AppServerConfig;
import com.quanovio.plugin.security.property.CasServerConfig;
import com.quanovio.plugin.security.service.DefaultUserDetailsService;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.cas.web.CasAuthenticationEntryPoint;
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
        //服务地址
        serviceProperties.setService(appServerConfig.getUrl() + "/login/cas");
        //对所有请求中的票据都进行验证
        serviceProperties.setAuthenticateAllArtifacts(true);

        return serviceProperties;
    }

    /**
     * 票据验证器，使用CAS服务器内网地址
     */
    @Bean
    public Cas20ServiceTicketValidator cas20ServiceTicketValidator() {
        // Validation is a server-to-server call, so it uses the intranet address, while browser
        // redirects use the outer and login addresses.
        return new Cas20ServiceTicketValidator(casServerConfig.getIntranet());
    }

    /**
     * singleSignOutFilter：用于实现单点登出功能
     */
    @Bean
    public SingleSignOutFilter singleSignOutFilter(){
        SingleSignOutFilter outFilter = new SingleSignOutFilter();
        outFilter.setCasServerUrlPrefix(casServerConfig.getOuter());
        // Keeps the prefix set above instead of reading it from servlet init parameters.
        outFilter.setIgnoreInitConfiguration(true);
        return outFilter;
    }

    @Bean
    public LogoutFilter logoutFilter(){
        // On /logout the SecurityContextLogoutHandler clears the local security context first,
        // then the browser is redirected to the CAS logout address.
        LogoutFilter logoutFilter = new LogoutFilter(casServerConfig.getLogout(),new SecurityContextLogoutHandler());
        logoutFilter.setFilterProcessesUrl("/logout");
        return logoutFilter;
    }

    @Bean
    public Ajax401Filter ajax401Filter() {
        return new Ajax401Filter();
    }

    @Bean
    public TokenAuthenticationFilter tokenAuthenticationFilter(){
        return new TokenAuthenticationFilter();
    }

    @Bean("casProvider")
    public CasAuthenticationProvider casAuthenticationProvider(){
        CasAuthenticationProvider provider = new CasAuthenticationProvider();
        //只是一个标记
        provider.setKey("casProvider");

        provider.setServiceProperties(serviceProperties());
        provider.setTicketValidator(cas20ServiceTicketValidator());
        provider.setUserDetailsService(userDetailsService);
        return provider;
    }

    /**
     * 加载用户信息
     */
    @Bean
    public UserDetailsService userDetailsService(){
        // Returns the autowired service when one was injected, and falls back to
        // DefaultUserDetailsService only when the field is null.
        if(userDetailsService!=null){
            return userDetailsService;
        }
        return new DefaultUserDetailsService();
    }

    /**
     * 验证的入口，一般是验证失败以后进入此类进行处理
     */
    @Bean
    public CasAuthenticationEntryPoint casAuthenticationEntryPoint() {
        CasAuthenticationEntryPoint casAuthenticationEntryPoint = new CasAuthenticationEntryPoint();
        casAuthenticationEntryPoint.setServiceProperties(serviceProperties());
        // The entry point builds its redirect from this login URL and the service URL in
        // serviceProperties.
        casAuthenticationEntryPoint.setLoginUrl(casServerConfig.getLogin());   //到登录页面的跳转
        return casAuthenticationEntryPoint;
    }

    /**
     * 用于切换成其他的用户登录
     */
    @Bean
    public SwitchUserFilter switchUserFilter(UserDetailsService userDetailsService) throws Exception {
        SwitchUserFilter switchUserFilter = new SwitchUserFilter();
        switchUserFilter.setUserDetailsService(userDetailsService);
        // A switch request to /switch names the target user in the userId parameter, which is
        // loaded through the injected UserDetailsService.
        switchUserFilter.setUsernameParameter("userId");
        switchUserFilter.setTargetUrl(appServerConfig.getIndex());	//成功后跳转
        switchUserFilter.setSwitchUserUrl("/switch");					//切换用户的url
        return switchUserFilter;
    }

    @Bean
    public ServletListenerRegistrationBean servletListenerRegistrationBean() {
        ServletListenerRegistrationBean servletListenerRegistrationBean = new ServletListenerRegistrationBean();
        // The listener cleans up single sign-out session tracking when HTTP sessions end.
        // WebSecurityConfig declares another registration of the same listener type.
        servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
        return servletListenerRegistrationBean;
    }

}
