/*
 * Configures Spring Security for the web application. Configured whitelist patterns bypass the
 * security filter chain entirely. The same patterns, plus two fixed ones, are permitted without
 * login, and every other request must be authenticated. CSRF protection and the frame-options
 * header are turned off, and the security context is kept through a custom session repository. The
 * token filter bean and the custom filter bean are inserted ahead of the username/password filter.
 */
package com.quanovio.plugin.security.config;

import com.quanovio.plugin.security.auth.XHttpSessionSecurityContextRepository;
import com.quanovio.plugin.security.config.filter.CustomFilter;
import com.quanovio.plugin.security.filter.TokenAuthenticationFilter;
import com.quanovio.plugin.security.property.FilterStaticConfig;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(WebSecurityConfig.class);

    @Value("${app.server.host.url}")
    private String appUrl;

    @Autowired
    private FilterStaticConfig filterStaticConfig;

    @Autowired
    private ServerProperties serverProperties;

    @Override
    public void configure(WebSecurity web) throws Exception {
        // A pattern that fails to register is logged and skipped, so one bad entry does not stop
        // the remaining patterns from being ignored.
        filterStaticConfig.getResources().forEach(resource -> {
            try {
                web.ignoring().antMatchers(resource);
            } catch (Exception e) {
                log.error("白名单配置异常：{}", e);
            }
        });
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        //关闭X-Frame-Options
        http.headers().frameOptions().disable();

        // 关闭csrf
        http.csrf().disable();
        //使用SpringSecurity的 securityContext功能
        http.securityContext().securityContextRepository(new XHttpSessionSecurityContextRepository());

        /**
         * 白名单接口列表
         */
        Set<String> resources = filterStaticConfig.getResources();
        // These add calls need getResources to return a mutable set; an unmodifiable set would
        // throw here.
        resources.add("/**/users/signup/**");
        resources.add("/**/noauth/**");

        //如果请求路径中包含上下文路径或context-path，则需要移除
        String contextPath = serverProperties.getServlet().getContextPath();
        if (StringUtils.isNotBlank(contextPath) && !"/".equals(contextPath)) {
            // Example: with context path /app, the pattern /app/login becomes /login, while
            // patterns without that prefix stay as they are. Collecting into a new set also merges
            // patterns that become identical after stripping.
            resources = resources.stream().map(resource -> StringUtils.removeStart(resource, contextPath))
                    .collect(Collectors.toSet());
        }

        // 白名单请求放行
        http.authorizeRequests().antMatchers(resources.toArray(new String[0])).permitAll()
                // 其余所有请求都需要认证
                .anyRequest().authenticated();
        // 设置退出登录的URL地址
        http.logout().permitAll();

        //添加token认证过滤器
        TokenAuthenticationFilter tokenAuthenticationFilter = getApplicationContext().getBean(TokenAuthenticationFilter.class);
        // Both filters are placed before the same filter class and so share one order value. The
        // chain's stable sort keeps the order of these calls, so the token filter runs before the
        // custom filter.
        http.addFilterBefore(tokenAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);

        CustomFilter customFilter = getApplicationContext().getBean(CustomFilter.class);
        http.addFilterBefore(customFilter, UsernamePasswordAuthenticationFilter.class);
        //作用：只对该路径接口进行JWT token验证；
        //效果：只要不是该路径下的接口都不需要带token来访问。
        http.antMatcher("/**");

    }

}
