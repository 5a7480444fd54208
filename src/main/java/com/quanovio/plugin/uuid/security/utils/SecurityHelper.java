/*
 * Gives static access to the current user. A UserInfo set for the thread through setThreadUser
 * comes first. Otherwise the principal of the Spring Security context's authentication is used,
 * but only when it is a UserInfo. hasAuthority builds on that lookup and throws when no user is
 * found.
 */
package com.quanovio.plugin.uuid.security.utils;

import com.quanovio.plugin.uuid.security.entity.UserInfo;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public final class SecurityHelper {

    private static final SecurityHelper INSTANCE = new SecurityHelper();
    /**
     * Holds one value per thread and keeps it until setThreadUser is called again on that same
     * thread.
     */
    private static final ThreadLocal<UserInfo> CURRENT_USER = new ThreadLocal<>();

    private SecurityHelper() {

    }

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 获取当前登录的UserInfo
     *
     * @return current user
     */
    public static UserInfo getCurrentUser() {
        UserInfo systemUser = CURRENT_USER.get();
        if (systemUser != null) {
            return systemUser;
        }

        Authentication authentication = getCurrentAuthentication();
        if (authentication == null) {
            return null;
        }

        Object principal = authentication.getPrincipal();
        // Any other principal type, such as a plain String name, gives null.
        if (UserInfo.class.isInstance(principal)) {
            return (UserInfo) principal;
        }

        return null;
    }

    /**
     * 判断是否有该权限
     */
    public static boolean hasAuthority(String roleCode) {
        UserInfo user = getCurrentUser();
        if (user == null) {
            // Finding no user from either source counts as not logged in; the message means
            // "please log in first".
            throw new SessionAuthenticationException("请先登录");
        }
        else {
            return user.hasAuthority(roleCode);
        }
    }

    /**
     * Reached through getInstance(). Passing null clears the override, so later lookups fall back
     * to the security context.
     */
    public void setThreadUser(UserInfo user) {
        CURRENT_USER.set(user);
    }

    /**
     * 获取当前的Authentication
     *
     * @return spring security authentication
     */
    public static Authentication getCurrentAuthentication() {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        if (securityContext == null) {
            return null;
        }
        return securityContext.getAuthentication();
    }

}
