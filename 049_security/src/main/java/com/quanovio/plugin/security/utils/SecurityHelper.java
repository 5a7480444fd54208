/*
 * Resolves the current user, preferring a UserInfo stored for the running thread and falling back
 * to the principal in Spring Security's context; authority checks build on that lookup. The thread
 * value is written through the singleton instance, since setThreadUser is not static.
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
     * Holds a value per thread, so a user set on one request thread is invisible to others.
     */
    private static final ThreadLocal<UserInfo> CURRENT_USER = new ThreadLocal<UserInfo>();

    private SecurityHelper() {
    }

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 获取当前登录用户信息
     */
    public static UserInfo getCurrentUser() {
        UserInfo userInfo = CURRENT_USER.get();
        if (userInfo != null) {
            return userInfo;
        }
        // 如果ThreadLocal中没有，从上下文获取
        Authentication authentication = getCurrentAuthentication();
        if (authentication == null) {
            return null;
        }
        Object principal = authentication.getPrincipal();

        // Principals of any other type give null, as does a missing authentication.
        if (UserInfo.class.isInstance(principal)) {
            return (UserInfo) principal;
        }
        // 非法的用户类型
        return null;

    }


    /**
     * 当前登陆用户是否有指定权限
     *
     * @param authority 权限名
     * @return true:有权限,false:没有权限
     */
    public static boolean hasAuthority(String authority){
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null){
            // A missing user fails with an exception rather than returning false.
            throw new SessionAuthenticationException("请先登录");
        }
        return userInfo.hasAuthority(authority);
    }

    /**
     * 记录用户信息
     *
     * @param userInfo 用户信息
     */
    public void setThreadUser(UserInfo userInfo) {
        CURRENT_USER.set(userInfo);
    }

    /**
     * 从Spring Security中获取当前认证数据
     *
     * @return Authentication
     */
    public static Authentication getCurrentAuthentication() {
        SecurityContext context = SecurityContextHolder.getContext();
        // Guards against a null context before reading its authentication.
        return context == null ? null : context.getAuthentication();
    }

}
