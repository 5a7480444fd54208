/*
 * Resolves the logged-in UserInfo for the current thread and checks its permission keys. A user
 * set with setThreadUser takes precedence. Otherwise the principal of Spring Security's
 * SecurityContextHolder is used, provided it is a UserInfo. hasAuthority builds on that lookup and
 * needs a user to be present.
 */
package com.quanovio.plugin.security.utils;

import com.quanovio.plugin.security.entity.AuthorityInfo;
import com.quanovio.plugin.security.entity.UserInfo;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public class SecurityHelper {
    private static final SecurityHelper INSTANCE = new SecurityHelper();

    /**
     * Per-thread override that stays on the thread until removeThreadUser is called, so a pooled
     * thread otherwise keeps it for later work.
     */
    private static final ThreadLocal<UserInfo> CURRENT_USER = new ThreadLocal<>();

    public static SecurityHelper getInstance(){
        return INSTANCE;
    }

    /**
     * 获取当前用户
     * @return 当前用户
     */
    public static UserInfo getCurrentUser() {
        final UserInfo localUser = CURRENT_USER.get();
        if (localUser != null) {
            return localUser;
        }
        final Authentication authentication = getCurrentAuthentication();
        if (authentication == null) {
            return null;
        }
        final Object principal = authentication.getPrincipal();
        // Any other principal type, such as Spring's anonymous String principal, yields null.
        return principal instanceof UserInfo ? (UserInfo) principal : null;
    }

    public static void setThreadUser(UserInfo user){
        CURRENT_USER.set(user);
    }

    /**
     * This is an instance method, so it is reached as getInstance().removeThreadUser().
     */
    public void removeThreadUser() {
        CURRENT_USER.remove();
    }

    /**
     * 获取当前用户授权信息
     * @return 如果当前 Security 上下文未设置，会返回 null
     */
    private static Authentication getCurrentAuthentication() {
        final SecurityContext securityContext = SecurityContextHolder.getContext();
        return securityContext == null ? null : securityContext.getAuthentication();
    }

    /**
     * 权限判断，未登录会抛 SessionAuthenticationException 异常
     *
     * @param authority 权限标识符
     * @return 是否有权限
     */
    public static boolean hasAuthority(String authority) {
        final UserInfo userInfo = SecurityHelper.getCurrentUser();
        if (userInfo == null) {
            throw new SessionAuthenticationException("请先登录");
        }
        boolean authed = false;
        // Matches by exact key equality and stops at the first hit; an empty permission list gives
        // false.
        for (AuthorityInfo authorityInfo : userInfo.getPermission()) {
            if (authority.equals(authorityInfo.getKey())) {
                authed = true;
                break;
            }
        }
        return authed;
    }
}
