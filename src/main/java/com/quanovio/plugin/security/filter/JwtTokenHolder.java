/*
 * Keeps one token string per thread in a plain ThreadLocal, so threads started later do not
 * inherit it.
 */
package com.quanovio.plugin.security.filter;

/**
 * 用于存放token的容器
 * 存放于本地线程变量中
 */
public abstract class JwtTokenHolder {

    private static ThreadLocal<String> threadLocalToken = new ThreadLocal<>();

    public static void setToken(String token) {
        threadLocalToken.set(token);
    }

    public static String getToken() {
        return threadLocalToken.get();
    }

}
