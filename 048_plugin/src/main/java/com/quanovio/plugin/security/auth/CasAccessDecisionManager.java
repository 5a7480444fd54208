/*
 * Grants or refuses a request by checking each required URL attribute against the caller's granted
 * authority strings, using exact equality or RegUtils.match. Refusal happens by throwing
 * AccessDeniedException; returning normally lets the request through.
 */
package com.quanovio.plugin.security.auth;

import com.quanovio.plugin.common.util.RegUtils;

import java.util.Collection;
import java.util.Iterator;

import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * cas-serve版的url控制器
 *
 */
@Component
public class CasAccessDecisionManager implements AccessDecisionManager {

    @Override
    public void decide(Authentication authentication, Object o, Collection<ConfigAttribute> configAttributes) throws AccessDeniedException, InsufficientAuthenticationException {
        // Null or empty attributes return at once, so such requests are allowed.
        if(null == configAttributes || configAttributes.size() <= 0) {
            return;
        }
        Iterator<ConfigAttribute> iter = configAttributes.iterator();

        while(iter.hasNext()) {
            ConfigAttribute c = iter.next();
            String needUrl = c.getAttribute();
            //判断是否有该权限
            boolean flag = authentication.getAuthorities().stream().map(ga -> ga.getAuthority())
                    .anyMatch(authUrl -> {
                        // The authority string is passed as the pattern and the trimmed required
                        // URL as the subject; only the required URL is trimmed.
                        return (needUrl.trim().equals(authUrl)|| RegUtils.match(authUrl, needUrl.trim()));
                    });
            if(!flag) {
                // An unmatched attribute is refused only when its URL matches "**.html"; other
                // unmatched attributes let the loop continue and the method return normally.
                if(RegUtils.match("**.html", needUrl.trim())){
                    throw new AccessDeniedException("无权限访问，请联系管理员");
                }
            }
        }
    }

    @Override
    public boolean supports(ConfigAttribute configAttribute) {
        // Accepts every attribute and every secured object type.
        return true;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }
}
