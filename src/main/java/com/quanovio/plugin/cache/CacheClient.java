/*
 * Wraps a RedisTemplate that the constructor builds with string keys and a value serializer that
 * writes strings as UTF-8 text and other objects through JDK serialization, telling the two apart
 * on read by their leading bytes. Every get, set, expiry, key and counter method goes through that
 * one template. Counters made by incr are therefore integer text that get returns as a String and
 * getIncr parses into a Long.
 */
package com.quanovio.plugin.cache;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.stereotype.Component;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * @Description: Redis 缓存客户端. Strings are kept as plain text, so other Redis clients read
 * them as written; any other value is kept Java-serialized and comes back as its own type.
 */
@Component
public class CacheClient {

    /**
     * The template belongs to this instance rather than to the container, which is why the
     * constructor configures and initializes it by hand.
     */
    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public CacheClient(RedisConnectionFactory connectionFactory) {
        RedisSerializer<Object> java = new JdkSerializationRedisSerializer();
        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.setValueSerializer(new RedisSerializer<Object>() {
            @Override
            public byte[] serialize(Object value) throws SerializationException {
                return value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : java.serialize(value);
            }

            @Override
            public Object deserialize(byte[] bytes) throws SerializationException {
                // A missing key reaches here as null bytes, so get returns null.
                if (bytes == null) {
                    return null;
                }
                // a Java serialization stream starts with 0xACED, which no UTF-8 text does
                boolean serialized = bytes.length > 1 && bytes[0] == (byte) 0xAC && bytes[1] == (byte) 0xED;
                return serialized ? java.deserialize(bytes) : new String(bytes, StandardCharsets.UTF_8);
            }
        });
        // RedisTemplate refuses operations until it has been initialized, and the container does
        // not do this for a template it does not manage.
        redisTemplate.afterPropertiesSet();
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public <T> T get(String key, Class<T> clazz) {
        // A missing key passes through as null. A value of another type throws ClassCastException;
        // for example, a counter read with Long.class fails because it comes back as a String,
        // which getIncr handles instead.
        return clazz.cast(get(key));
    }

    public void set(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    public void set(String key, Object value, int seconds) {
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public Long setnx(String key, String value) {
        // Maps setIfAbsent onto the 1 or 0 reply of SETNX; a null answer from the template also
        // counts as 0.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value)) ? 1L : 0L;
    }

    public void expire(String key, int seconds) {
        redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
    }

    public void delete(String key) {
        redisTemplate.delete(key);
    }

    /**
     * @return 剩余秒数, -1 when the key has no expiry and -2 when it does not exist
     */
    public Long getExpireTimeByKey(String key) {
        return redisTemplate.getExpire(key, TimeUnit.SECONDS);
    }

    public Set<String> getkeys(String pattern) {
        return redisTemplate.keys(pattern);
    }

    public Long incr(String key) {
        // Redis starts a missing key at 0, so the first call returns 1. A value stored
        // Java-serialized is not integer text, and Redis rejects incrementing it.
        return redisTemplate.opsForValue().increment(key);
    }

    public long incrExpireTime(String key, int seconds) {
        Long count = incr(key);
        // The expiry is reset on every call, so the key lives for the given seconds after the
        // latest increment. With 60 seconds and three calls 10 seconds apart, it expires 60
        // seconds after the third call.
        expire(key, seconds);
        return count;
    }

    public Long getIncr(String key) {
        Object value = get(key);
        // A missing key counts as 0; stored text "7" gives 7L through toString.
        return value == null ? 0L : Long.valueOf(value.toString());
    }
}
