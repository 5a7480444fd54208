/*
 * Decides which authority each filtered request needs: the request path, with the context path
 * removed, becomes the one required attribute. If that path matches any pass-through pattern from
 * FilterStaticConfig, null is returned instead, so no attribute is required for it. Each
 * configured pattern is turned into a Java regex by RegexUtils.getRegPath and tested against the
 * whole path. The only state is the injected config.
 */
package com.quanovio.plugin.uuid.security.service;

import com.quanovio.plugin.uuid.security.property.FilterStaticConfig;
import com.quanovio.plugin.uuid.security.utils.RegexUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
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
    private static final Logger log = LoggerFactory.getLogger(CasInvocationSecurityMetadataSourceService.class);

    @Autowired
    private FilterStaticConfig filterStaticConfig;

    /**
     * 将请求的url作为所需权限
     *
     * @param url 请求路径
     * @return 所需权限
     */
    public Collection<ConfigAttribute> loadResourceDefine(String url) {
        // Example: path /orders/list yields a one-element collection holding
        // SecurityConfig("/orders/list"), so the required authority is the path itself.
        Collection<ConfigAttribute> array = new ArrayList<>();
        // 将url作为权限加入到数组array中
        array.add(new SecurityConfig(url));
        return array;
    }

    /**
     * 返回所请求资源所需要的权限，放行的路径返回null
     *
     * @param object FilterInvocation
     * @return 所需权限
     * @throws IllegalArgumentException
     */
    public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {

        // The cast requires the secured object to be a FilterInvocation; any other type throws
        // ClassCastException.
        HttpServletRequest request = ((FilterInvocation) object).getHttpRequest();
        // 将参数所表示的URL中的前项目路径干掉，最后获取的结果就是：/path/to/${filename}
        String url = request.getRequestURI();
        // Example: URI /app/orders/list with context path /app becomes /orders/list, which is the
        // form the configured patterns are written against.
        url = url.replaceFirst(request.getContextPath(), "");
        log.info(url);
        boolean matched = wildcardEquals(url);
        // 匹配到放行路径则不需要权限
        if (matched) {
            // Returning null instead of an empty collection tells the security interceptor that
            // this path has no required attributes.
            return null;
        }
        return loadResourceDefine(url);
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // Attributes are built per request from the path, so there is no fixed list to hand back.
        return null;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }

    /**
     * Patterns are compiled again on each call. The first one that matches the whole path
     * (matches, not find) returns true, and an empty resource list gives false.
     */
    private boolean wildcardEquals(String reqPath) {
        for (String url : filterStaticConfig.getResources()) {
            String regex = url;
            String regPath = RegexUtils.getRegPath(regex);
            // 用java正则表达式的方式判断url是否符合匹配内容
            Pattern compile = Pattern.compile(regPath);
            Matcher matcher = compile.matcher(reqPath);
            if (matcher.matches()) {
                return true;
            }


        }
        return false;
    }
}
