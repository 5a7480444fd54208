/*
 * Configures Spring Security for the web application: static resource patterns from
 * FilterStaticConfig bypass security entirely, the signup and noauth paths are open, and every
 * other request must be authenticated. Authentication comes from the TokenAuthenticationFilter
 * bean, which is placed ahead of UsernamePasswordAuthenticationFilter, and
 * XHttpSessionSecurityContextRepository replaces the default store for the security context.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.auth.XHttpSessionSecurityContextRepository;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.property.FilterStaticConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Spring Security 安全配置
 *
 */
@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(WebSecurityConfig.class);

    @Value("${app.server.host.url}")
    private String appUrl;

    @Autowired
    private FilterStaticConfig filterStaticConfig;

    /**
     * 配置忽略访问路径
     * 即白名单配置中的资源路径不需要拦截
     */
    @Override
    public void configure(WebSecurity web) throws Exception {
        // Each pattern is registered on its own, so an exception for one pattern is logged and the
        // remaining patterns are still added.
        filterStaticConfig.getResources().forEach(resource -> {
            try {
                web.ignoring().antMatchers(resource);
            } catch (Exception e) {
                log.error("白名单配置异常：{}", e);
            }
        });
    }

    /**
     * 配置拦截是否生效
     * 其中"/**&#47;users/signup/**"和"/**&#47;noauth/**"不拦截
     * 其它所有请求都拦截
     * 即非以上URL以外的请求都会经过自定义的token过滤器以鉴定用户是否登录成功
     */
    protected void configure(HttpSecurity http) throws Exception {
        http.headers().frameOptions().disable();
        http.csrf().disable();// 禁用跨站请求伪造防护
        http.securityContext().securityContextRepository(new XHttpSessionSecurityContextRepository());
        // These open patterns must be registered before anyRequest().authenticated(). They equal
        // SercurityConstants SIGNUP and NOAUTH, which keeps /auth/users/signup/login and
        // /auth/users/signup/logout reachable without a token.
        http.authorizeRequests().antMatchers("/**/users/signup/**", "/**/noauth/**").permitAll();
        //任何请求，都需要鉴权
        http.authorizeRequests().anyRequest().authenticated();
        //退出不需要权限
        http.logout().permitAll();

        // 此处是把TokenAuthenticationFilter这个自定义filter添加到spring security中,
        // 这样自定义的filter才会执行
        TokenAuthenticationFilter tokenAuthenticationFilter = getApplicationContext().getBean(TokenAuthenticationFilter.class);
        // The filter is fetched from the application context so that the bean defined in
        // JwtConfiguration is used, not a second instance.
        http.addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
        http
                .antMatcher("/**");
    }




}
