/*
 * Checks a secured request's required config attributes against the string authorities of the
 * current authentication. A null or empty attribute collection grants access at once. Otherwise
 * each attribute is checked in turn. The first attribute that no authority satisfies, and that
 * RegUtils.match also accepts against "**.html", raises AccessDeniedException. Returning normally
 * means access is granted.
 */
package com.quanovio.plugin.uuid.security.auth;

import com.quanovio.plugin.uuid.common.util.RegUtils;

import java.util.Collection;
import java.util.Iterator;

import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component
public class CasAccessDecisionManager implements AccessDecisionManager {

    @Override
    public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes) throws AccessDeniedException, InsufficientAuthenticationException {
        // 没有配置权限要求时直接放行
        if(null == configAttributes || configAttributes.size() <=0) {
            return;
        }
        Iterator<ConfigAttribute> iter = configAttributes.iterator();
        while(iter.hasNext()) {
            ConfigAttribute c = iter.next();
            String needUrl = c.getAttribute();
            // An authority satisfies the attribute when it equals the trimmed attribute exactly,
            // or when RegUtils.match(authority, trimmed attribute) returns true.
            boolean flag = authentication.getAuthorities().stream().map(ga->ga.getAuthority())
                    .anyMatch(authUrl-> needUrl.trim().equals(authUrl) || RegUtils.match(authUrl, needUrl.trim()));
            // An unmatched attribute only blocks the request when it also passes the "**.html"
            // check; otherwise the loop moves on to the next attribute.
            if(!flag && RegUtils.match("**.html",needUrl.trim()))
                throw new AccessDeniedException("无权限访问，请联系管理员");
        }
    }

    @Override
    public boolean supports(ConfigAttribute configAttribute) {
        // Both supports methods return true, so this manager accepts every attribute and every
        // secured object type.
        return true;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }
}
