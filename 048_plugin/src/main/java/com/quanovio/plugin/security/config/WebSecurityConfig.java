/*
 * Assembles the Spring Security filter chain for CAS login: static resources from
 * FilterStaticConfig bypass security, signup paths are open, and every other request must be
 * authenticated. The CAS, logout, single sign-out, ajax, token, switch-user and custom URL
 * authorization filters are placed around the built-in ones. Most of these filters are beans
 * defined in CasConfiguration and are looked up from the application context inside
 * configure(HttpSecurity). configureGlobal registers the "casProvider" bean, and the
 * authentication manager built from it is the one CasAuthenticationFilter uses.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.cas.SingleSignOutFilter;
import com.quanovio.plugin.security.auth.XHttpSessionSecurityContextRepository;
import com.quanovio.plugin.security.filter.Ajax401Filter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.interceptor.CasFilterSecurityInterceptor;
import com.quanovio.plugin.security.property.FilterStaticConfig;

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

/**
 * spring security配置
 */
@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

	private static final Logger log = LoggerFactory.getLogger(WebSecurityConfig.class);

	@Value("${cas.server.host.outer}")
	private String casUrl;
	@Value("${app.server.host.url}")
	private String appUrl;

	@Autowired
	private   CasFilterSecurityInterceptor myFilterSecurityInterceptor;
	@Autowired
	private FilterStaticConfig filterStaticConfig;

	@Override
	public void configure(WebSecurity web) throws Exception {
		// Ignored patterns skip the whole security chain, not only authentication; a failure for
		// one pattern is logged and the remaining patterns are still added.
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
		http.headers().frameOptions().disable();
		http.csrf().disable();
		// 认证信息存储到session策略
		http.securityContext().securityContextRepository(new XHttpSessionSecurityContextRepository());
		// The signup rule must come before anyRequest(), because request matchers are checked in
		// order and Spring rejects rules added after anyRequest().
		http.authorizeRequests().antMatchers("/**/users/signup/**").permitAll(); // 允许用户注册访问

		http.authorizeRequests().anyRequest().authenticated();
		http.logout().permitAll();// 注销行为任意访问

		// Beans are read from the context at this point, so they must already be defined, mostly
		// in CasConfiguration; a missing one makes getBean throw and configuration fail.
		ZTCasAuthenticationEntryPoint entryPoint = getApplicationContext().getBean(ZTCasAuthenticationEntryPoint.class);//自定义的登录入口
		CasAuthenticationFilter casAuthenticationFilter = getApplicationContext().getBean(CasAuthenticationFilter.class);
		SingleSignOutFilter singleSignOutFilter = getApplicationContext().getBean(SingleSignOutFilter.class);
		LogoutFilter logoutFilter = getApplicationContext().getBean(LogoutFilter.class);
		Ajax401Filter ajax401Filter = getApplicationContext().getBean(Ajax401Filter.class);
		SwitchUserFilter switchUserFilter = getApplicationContext().getBean(SwitchUserFilter.class);
		TokenAuthenticationFilter tokenAuthenticationFilter = getApplicationContext().getBean(TokenAuthenticationFilter.class);
		// 在FilterSecurityInterceptor后添加switchUserFilter
		http.addFilterAfter(switchUserFilter, FilterSecurityInterceptor.class)
				// 设置登录认证切入口
				.exceptionHandling().authenticationEntryPoint(entryPoint)
				.and()
				// 进行Cas的认证
				.addFilter(casAuthenticationFilter)
				// 增加自定义退出拦截
				.addFilterBefore(logoutFilter, LogoutFilter.class)
				// 增加单点登出拦截(http)
				.addFilterBefore(singleSignOutFilter, CasAuthenticationFilter.class)
				// 增加ajax主动登录返回数据
				.addFilterBefore(ajax401Filter, CasAuthenticationFilter.class)
				// 自定义鉴权拦截器用于url授权认证
				.addFilterBefore(myFilterSecurityInterceptor, FilterSecurityInterceptor.class)
				// 在UsernamePasswordAuthenticationFilter前添加tokenAuthenticationFilter
				.addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);

		// The chain applies to every path.
		http.antMatcher("/**");
	}

	@Autowired
	public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
		// Looked up by the bean name given in CasConfiguration, so renaming that bean breaks this
		// lookup.
		AuthenticationProvider authenticationProvider = (AuthenticationProvider) getApplicationContext().getBean("casProvider");
		auth.authenticationProvider(authenticationProvider);
	}

	@Bean
	public ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> singleSignOutHttpSessionListener() {
		ServletListenerRegistrationBean<SingleSignOutHttpSessionListener> servletListenerRegistrationBean = new ServletListenerRegistrationBean<SingleSignOutHttpSessionListener>();
		servletListenerRegistrationBean.setListener(new SingleSignOutHttpSessionListener());
		return servletListenerRegistrationBean;
	}

	@Bean
	public CasAuthenticationFilter casAuthenticationFilter(ServiceProperties properties) throws Exception {
		CasAuthenticationFilter casAuthenticationFilter = new CasAuthenticationFilter();
		// Uses the shared ServiceProperties, so the processed path matches the service URL sent to
		// CAS.
		casAuthenticationFilter.setServiceProperties(properties);
		casAuthenticationFilter.setFilterProcessesUrl("/login/cas");
		// authenticationManager() returns the manager built through configureGlobal, which holds
		// the CAS provider that validates the ticket.
		casAuthenticationFilter.setAuthenticationManager(authenticationManager());
		// After a successful ticket check the chain stops here and the success handler answers the
		// request instead of passing it on.
		casAuthenticationFilter.setContinueChainBeforeSuccessfulAuthentication(false);
		return casAuthenticationFilter;
	}


}
