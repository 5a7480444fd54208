/*
 * Allows or denies a request by comparing the attributes it requires with the current user's
 * authorities. Each attribute value is trimmed and prefixed with "URL_". At least one authority
 * must then equal that string or pass RegUtils.match against it. The first attribute with no match
 * throws AccessDeniedException. Both supports methods accept everything.
 */
package com.quanovio.plugin.security.config;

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

/**
 * 决策管理器   主要作用是判断是否访问验证通过，没通过将抛出一个AccessDeniedException 异常
 */

@Component
public class CasAccessDecisionManager implements AccessDecisionManager {

    /**
     * decide 方法是判定是否拥有权限的决策方法，
     * authentication:当前登录用户的角色、权限信息
     * object：当前请求对象
     * configAttributes： 用于获取当前请求对应的角色权限
     */
    @Override
    public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes) throws AccessDeniedException, InsufficientAuthenticationException {
        // A request with no required attributes, null or empty, is let through without looking at
        // the user.
        if(null == configAttributes || configAttributes.size() <=0){
            return;
        }
        Iterator<ConfigAttribute> iter = configAttributes.iterator();
        while(iter.hasNext()){
            ConfigAttribute configAttribute = iter.next();
            /**
             * 获取接口所需的权限，看登录用户拥有的权限中是否有一个存在于接口所需的权限中,有一个即可
             * 这里直接用URL在判断，登录用户的权限是一个URL列表
             */
            String needUrl = configAttribute.getAttribute();
            // Stays true until an authority satisfies this attribute, so a user with no
            // authorities is always denied here.
            boolean flag = true;
            for (GrantedAuthority grantedAuthority : authentication.getAuthorities()) {
                // For example, an attribute of " /api/user " becomes "URL_/api/user" before
                // comparing. The authority is passed to RegUtils.match as its first argument.
                if (("URL_" + needUrl.trim()).equals(grantedAuthority.getAuthority())
                        || RegUtils.match(grantedAuthority.getAuthority(), "URL_" + needUrl.trim())) {
                    flag = false;
                    break;
                }
            }
            // Every required attribute must be matched on its own; one miss denies the whole
            // request.
            if (flag) {
                throw new AccessDeniedException("无权限访问，请联系管理员");
            }
        }
    }

    @Override
    public boolean supports(ConfigAttribute configAttribute) {
        return true;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return true;
    }
}
