/*
 * Resolves the user for the calling thread and checks that user's authorities. getCurrentUser
 * first returns any user stored in a per-thread slot by setThreadUser. Only when that slot is
 * empty does it fall back to the principal of the Spring Security context's authentication.
 * hasAuthority builds on that lookup and throws when no user resolves.
 */
package com.quanovio.plugin.security.utils;

import com.quanovio.plugin.security.entity.UserInfo;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public final class SecurityHelper {

    private static final SecurityHelper INSTANCE = new SecurityHelper();
    /**
     * A value set here stays for this thread until it is replaced, and it outranks whatever the
     * security context holds.
     */
    private static final ThreadLocal<UserInfo> CURRENT_USER = new ThreadLocal<>();

    private SecurityHelper() {

    }

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 优先取当前线程中设置的用户，否则取认证信息中的用户
     */
    public static UserInfo getCurrentUser() {
        UserInfo userInfo = CURRENT_USER.get();
        if (userInfo != null) {
            return userInfo;
        }

        Authentication authentication = getCurrentAuthentication();
        if (authentication == null) {
            return null;
        }

        Object principal = authentication.getPrincipal();
        // A principal of any other type yields null rather than an exception.
        if (UserInfo.class.isInstance(principal)) {
            UserInfo user = (UserInfo) principal;
            return user;
        }

        return null;
    }

    /**
     * 判断当前用户是否有某个权限
     */
    public static boolean hasAuthority(String authority) {
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            // Throws instead of returning false, so callers can tell a missing login apart from a
            // missing authority.
            throw new SessionAuthenticationException("请先登录");
        }
        boolean authed = userInfo.hasAuthority(authority);
        return authed;

    }

    /**
     * 设置当前线程中得用户信息
     */
    public void setThreadUser(UserInfo userInfo) {
        // Passing null clears the override, so later lookups fall back to the security context.
        CURRENT_USER.set(userInfo);
    }

    public static Authentication getCurrentAuthentication() {
        SecurityContext context = SecurityContextHolder.getContext();
        if (context == null) {
            return null;
        }

        return context.getAuthentication();
    }

}
