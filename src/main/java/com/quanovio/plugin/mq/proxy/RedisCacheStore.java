/*
 * Implements CacheStore by passing each operation to the CacheClient bean that
 * setApplicationContext looks up. That lookup must happen before any other method is called.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.cache.CacheClient;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RedisCacheStore implements CacheStore, ApplicationContextAware {

    private CacheClient cacheClient;

    @Override
    public void delete(String key) {
        cacheClient.delete(key);
    }

    @Override
    public void set(String key, Object value, int expire) {
        cacheClient.set(key, value, expire);
    }

    @Override
    public Long getExpireTimeByKey(String key) {
        // longValue unboxes the client's result, so a null expiry throws NullPointerException
        // instead of returning null.
        return cacheClient.getExpireTimeByKey(key).longValue();
    }

    @Override
    public Object get(String key) {
        return cacheClient.get(key);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        cacheClient = applicationContext.getBean(CacheClient.class);
    }
}
