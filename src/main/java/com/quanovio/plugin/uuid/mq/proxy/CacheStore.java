package com.quanovio.plugin.uuid.mq.proxy;

/**
 * 描述：本地事务完成情况缓存接口类.用于事务消息消息功能
 */
public interface CacheStore {

    /**
     * 根据键值删除本地事务情况缓存
     *
     * @param key 键值
     */
    void delete(String key);

    /**
     * 设置本地事务情况缓存
     *
     * @param key    键值
     * @param value  值
     * @param expire 过期时间
     */
    void set(String key, Object value, int expire);

    /**
     * 根据键值查找剩余超时时间
     *
     * @param key 键值
     * @return 剩余超时时间
     */
    Long getExpireTimeByKey(String key);

    /**
     * 根据键值获取本地缓存的异步或可靠消息的状态
     *
     * @param key 键值
     * @return 缓存的状态
     */
    Object get(String key);
}
