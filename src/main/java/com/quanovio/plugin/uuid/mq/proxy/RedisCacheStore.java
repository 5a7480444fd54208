/*
 * Implements CacheStore by forwarding each call to the CacheClient bean found in the Spring
 * context. No call adds any logic of its own.
 */
package com.quanovio.plugin.uuid.mq.proxy;

import com.quanovio.plugin.uuid.cache.CacheClient;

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
        // Converts the client's numeric remaining-expiry value to a Long by calling longValue on
        // it.
        return cacheClient.getExpireTimeByKey(key).longValue();
    }

    @Override
    public Object get(String key) {
        return cacheClient.get(key);
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // cacheClient is assigned only here, so every other method relies on Spring having called
        // this first.
        cacheClient = applicationContext.getBean(CacheClient.class);
    }

}
