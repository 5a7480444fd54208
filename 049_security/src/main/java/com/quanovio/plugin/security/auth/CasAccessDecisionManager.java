/*
 * Grants access to a secured object only when, for each configured attribute, the user holds an
 * authority equal to "URL_" plus the trimmed attribute, or one that RegUtils.match accepts against
 * that string. Objects with no attributes pass unchecked, and the first unmatched attribute ends
 * the check with AccessDeniedException. Both supports methods return true, so this manager is
 * offered every attribute and every secured class.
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
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Component;

@Component
public class CasAccessDecisionManager implements AccessDecisionManager {

    /**
     * 权限鉴定
     */
    @Override
    public void decide(Authentication authentication, Object o, Collection<ConfigAttribute> configAttributes) throws AccessDeniedException, InsufficientAuthenticationException {
        // Null or empty attributes mean the object is unprotected, so it is allowed without
        // looking at the user's authorities.
        if (null == configAttributes || configAttributes.size() <= 0) {
            // 未配置访问权限的会直接跳过
            return;
        } else {
            Iterator iter = configAttributes.iterator();
            while (iter.hasNext()) {
                ConfigAttribute ca = (ConfigAttribute) iter.next();

                // 需要访问的url
                String needRole = ca.getAttribute();

                // 是否无访问权限
                boolean deny = true;

                // Every authority is scanned even after a match; the flag only ever moves from
                // true to false, so the order of authorities does not change the outcome.
                Iterator<? extends GrantedAuthority> iterator = authentication.getAuthorities().iterator();

                while (iterator.hasNext()) {
                    GrantedAuthority ga = iterator.next();
                    // Authorities of exactly "URL_" or "URL_null" (any case) are skipped: an
                    // attribute of only spaces trims to "", giving "URL_", which these would
                    // otherwise equal.
                    if (ga.getAuthority().equalsIgnoreCase("URL_") || ga.getAuthority().equalsIgnoreCase("URL_null")) {
                        continue;
                    }
                    // 权限判别
                    if (("URL_" + needRole.trim()).equals(ga.getAuthority()) || RegUtils.match(ga.getAuthority(), "URL_" + needRole.trim())) {
                        // 有访问url权限
                        deny = false;
                    }
                }
                // 如果 deny 依然为true 则无访问权限
                if (deny) {
                    // Attributes combine as AND: with attributes /a and /b and only authority
                    // URL_/a, /a passes, then /b finds no match and the request is denied.
                    throw new AccessDeniedException("无权限访问，请联系管理员");
                }
            }
        }
    }

    /**
     * spring会去判断是否支持配置属性
     */
    @Override
    public boolean supports(ConfigAttribute configAttribute) {
        return true;
    }

    /**
     * 校验是否配置的安全类集合中
     */
    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }
}
