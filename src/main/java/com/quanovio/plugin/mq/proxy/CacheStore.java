/*
 * Key-value cache contract with per-entry expiry, removal and lookup.
 */
package com.quanovio.plugin.mq.proxy;

public interface CacheStore {


    void delete(String key);

    void set(String key, Object val, int expryTime);

    Long getExpireTimeByKey(String key);

    Object get(String key);

}
