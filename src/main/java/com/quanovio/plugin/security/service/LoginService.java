package com.quanovio.plugin.security.service;

/**
 * Tracks each token's login expiry in a cache and can limit a user to one token per app code.
 */
public interface LoginService {

    /**
     * 缓存失效时间
     * @param token
     * @return
     */
    long getLoginExpTime(String token);

    /**
     * 更新登陆缓存失效时间
     * @param userId
     * @param token
     * @param appCode
     */
    void updateLoginExpTime(Long userId, String token, String appCode);

    /**
     * 登出
     * @param token
     */
    void logOut(String token);

    /**
     * 单设备登陆
     * @param userId
     * @param token
     * @param appCode
     */
    void uniqueLogin(Long userId, String token, String appCode);
}
