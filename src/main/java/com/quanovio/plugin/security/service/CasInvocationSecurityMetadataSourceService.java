/*
 * Decides Spring Security access attributes for each request: the path, stripped of its context
 * path, is checked against the FilterStaticConfig patterns; matching paths get no attributes, and
 * all other paths get one attribute equal to the path itself.
 */
package com.quanovio.plugin.security.service;

import com.quanovio.plugin.security.property.FilterStaticConfig;
import com.quanovio.plugin.security.utils.RegexUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.stereotype.Component;

@Component
public class CasInvocationSecurityMetadataSourceService implements FilterInvocationSecurityMetadataSource {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(CasInvocationSecurityMetadataSourceService.class);


    @Autowired
    private FilterStaticConfig filterStaticConfig;

    /**
     * 为给定的权限名称创建一个包含config属性的新Collection
     *
     * @param url 配置的权限名称
     */
    public Collection<ConfigAttribute> loadResourceDefine(String url) {
        Collection<ConfigAttribute> array = new ArrayList<ConfigAttribute>();
        ConfigAttribute cfg = new SecurityConfig(url);
        array.add(cfg);
        return array;
    }

    /**
     * 此方法根据请求返回ConfigAttributes
     */
    public Collection<ConfigAttribute> getAttributes(Object object)
            throws IllegalArgumentException {
        //object是一个http资源的对象，从其中我们可以得到当前的请求
        FilterInvocation fi = (FilterInvocation) object;
        HttpServletRequest request=fi.getHttpRequest();
        //获取当前的请求路径
        String requestPath = request.getRequestURI();
        // 去除上下文

        requestPath = requestPath.replaceFirst(request.getContextPath(), "");
        log.info(requestPath);
        //判断当前的这个url是否是匹配资源里面的

        boolean result = this.wildcardEquals(requestPath);
        if (result){
            // Null tells the security interceptor that the request has no attributes, so it goes
            // ahead without an access decision.
            return null;
        }else {
            // The path is the only attribute, so the access decision has to compare the user's
            // authorities against this path.
            return this.loadResourceDefine(requestPath);
        }


    }

    /**
     * 不提供所有资源权限，返回null
     */
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // Null leaves the interceptor with no full attribute list to check at startup.
        return null;
    }

    public boolean supports(Class<?> aClass) {
        return true;
    }
    private boolean wildcardEquals(String reqPath) {
        Set<String> resources = filterStaticConfig.getResources();
        for (String url : resources) {
            String regex = url.replace("**", "*").replace("*", ".*");
            regex = RegexUtils.getRegPath(regex);
            // matches() needs the whole path to fit the pattern, and the first match ends the
            // loop.
            if (Pattern.compile(regex).matcher(reqPath).matches()) {
                return true;
            }
        }
        return false;
    }


}
