/*
 * Tracks login sessions in a cache, where each token's key plus the LOGIN_EXP_TIME suffix holds
 * that session's expiry in epoch milliseconds. updateLoginExpTime extends the expiry by expTime
 * seconds, but rewrites it only when the new deadline moves more than refreshTime minutes past the
 * stored one. When uniqueLoginFlag is on, a per-app, per-user key remembers the latest token, and
 * uniqueLogin deletes the expiry entry of any other token found there.
 */
package com.quanovio.plugin.security.service.impl;

import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.service.LoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class LoginServiceImpl implements LoginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginServiceImpl.class);

    public static String LOGIN_EXP_TIME = "LoginExpTime";//缓存token失效时间
    @Autowired
    private CacheClient cacheService;//缓存工具
    @Value("${login.expTime:7200}")//默认7200秒
    private int expTime;
    @Value("${login.refreshTime:10}")//默认刷新时间10分钟
    private int refreshTime;
    @Value("${login.uniqueLoginFlag:false}")//是否单设备登陆
    private Boolean uniqueLoginFlag;

    @Override
    public long getLoginExpTime(String token) {
        // 0 when the token has no expiry (never logged in, logged out or expired)
        Long rspExt = (Long) cacheService.get(token + LOGIN_EXP_TIME);
        return rspExt == null ? 0L : rspExt;
    }

    @Override
    public void updateLoginExpTime(Long userId, String token, String appCode) {
        LOGGER.debug("到期时间{},新到期时间{}", expTime);
        // With the default 7200, the new deadline is now plus 7,200,000 ms.
        Long newExpTime = System.currentTimeMillis() + expTime * 1000;
        Long expDate = (Long) cacheService.get(token + LOGIN_EXP_TIME);
        if (expDate == null) {
            expDate = 0L;
        }
        LOGGER.debug("到期时间{},新到期时间{}", expDate, newExpTime);
        // A missing entry counts as 0, so the gap is huge and the write happens. If the stored
        // expiry was written 10 minutes ago, the gap is 600,000 ms, which is 10 minutes; that is
        // not above the default of 10, so nothing is written. At 11 minutes it is.
        long diff = (newExpTime - expDate) / 1000 / 60;
        //处理单设备登录
        //未超过刷新时间不进行操作
        if (diff > refreshTime) {
            cacheService.set(token + LOGIN_EXP_TIME, newExpTime, expTime);
            if (uniqueLoginFlag){
                String uniqueLoginStr = "UniqueLogin_" + appCode + "_" + userId;
                cacheService.set(uniqueLoginStr, token, expTime);
            }
        }
    }

    @Override
    public void logOut(String token) {
        cacheService.delete(token + LOGIN_EXP_TIME);
    }

    @Override
    public void uniqueLogin(Long userId, String token, String appCode) {
        if (userId != null && uniqueLoginFlag){
            String uniqueLoginStr = "UniqueLogin_" + appCode + "_" + userId;
            String tokenGet = (String) cacheService.get(uniqueLoginStr);
            //另一设备已登录时使其失效
            if (!StringUtils.isEmpty(tokenGet) && !tokenGet.equals(token)){
                // Only the displaced token's expiry key is removed, so getLoginExpTime now returns
                // 0 for it.
                cacheService.delete(tokenGet + LOGIN_EXP_TIME);
            }
            cacheService.set(uniqueLoginStr, token, expTime);
        }
    }


}
