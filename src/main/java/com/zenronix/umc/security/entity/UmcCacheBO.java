/*
 * Keeps a process-wide cache from token strings to UmcMemInfoBO objects behind a lazily created
 * singleton. The map is static and wrapped with Collections.synchronizedMap, so all callers share
 * one map and each single put or get is synchronized. Entries are only added or replaced, never
 * removed.
 */
package com.zenronix.umc.security.entity;

import com.zenronix.umc.security.base.UmcMemInfoBO;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * 登录用户信息缓存类
 */
public class UmcCacheBO {


    // 单例
    private static UmcCacheBO umcCacheBO;

    // 用户信息缓存
    private static Map<String, UmcMemInfoBO> umcUserInfoCacheMap = Collections.synchronizedMap(new HashedMap());

    private UmcCacheBO() {

    }


    /**
     * 单例
     *
     * @return 缓存实例
     */
    public static UmcCacheBO getInstance() {
        if (umcCacheBO == null) {
            synchronized (UmcCacheBO.class) {
                if (umcCacheBO == null) {
                    umcCacheBO = new UmcCacheBO();
                }
            }
        }
        return umcCacheBO;
    }


    public void set(String token, UmcMemInfoBO umcMemInfoBO) {
        umcUserInfoCacheMap.put(token, umcMemInfoBO);
    }


    /**
     * Returns null both for an unknown token and for a token stored with a null value, so callers
     * cannot tell the two apart.
     */
    public UmcMemInfoBO get(String token) {
        if (umcUserInfoCacheMap != null && umcUserInfoCacheMap.containsKey(token)) {
            return umcUserInfoCacheMap.get(token);
        }
        return null;
    }
}
