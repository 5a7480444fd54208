/*
 * Subscribes a consumer to Redis pub/sub channels built from its subject and tags. register stores
 * the consumer info and rejects any message type outside the four accepted ones. startup must come
 * after register, because it reads that info to find the Redis URL, build a connection pool and
 * open a blocking subscription on a background thread. Properties beans merged in
 * setApplicationContext supply the fallback URL. shutdown closes the subscribing connections and
 * the pool, after which startup can run again.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.rocketmq.client.consumer.MQPushConsumer;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisMQMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    private Map<String, MQPushConsumer> consumerMapping = new HashMap<>();

    private boolean started;

    /**
     * Holds every Spring Properties bean merged into one; a key from a later merged bean
     * overwrites the same key from an earlier one. It is read only as a fallback when the
     * consumer's own properties lack a key.
     */
    private Properties mergedProps = new Properties();

    private JedisPool jedisPool;

    /**
     * Connections taken from the pool for subscriptions; shutdown closes each one before it closes
     * the pool.
     */
    private List<Jedis> jedisList = new ArrayList<Jedis>();

    private ConsumerRegisterInfo consumerInfo;

    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return new ObjectMapper();
        }
    };

    @Override
    public void register(ConsumerRegisterInfo consumerInfo) {
        this.consumerInfo = consumerInfo;
        // Validation stops at the first unsupported type, and consumerInfo has already been
        // assigned by then.
        ProxyMessageType[] messageTypes = consumerInfo.getMessageTypes();
        for (ProxyMessageType messageType : messageTypes) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException(
                        "Unsuppoorted messageType[" + messageType + "] for subject[" + consumerInfo.getSubject() + "]");
            }
        }
    }

    /**
     * Accepts ASYNCHRONOUS, SYNCHRONIZATION, ONEWAY and TRANSACTION; any other type, such as
     * ORDERED, returns false.
     */
    private boolean supportConcurrently(ProxyMessageType messageType) {
        return messageType == ProxyMessageType.ASYNCHRONOUS || messageType == ProxyMessageType.SYNCHRONIZATION|| messageType == ProxyMessageType.ONEWAY||messageType == ProxyMessageType.TRANSACTION;
    }

    @Override
    public boolean support(String strategy) {
        return strategySupported(strategy);
    }

    public static boolean strategySupported(String strategy) {
        return Strategy.isRedisMQ(strategy);
    }

    @Override
    public void startup() {
        // Repeated calls do nothing until shutdown clears the flag.
        if (started) {
            return;
        }
        GenericObjectPoolConfig redisConfig = new GenericObjectPoolConfig();
        URI redisUri = null;
        // The consumer's own mq.redis.url wins, and the merged Spring properties are used only
        // when it is absent. If both are missing, new URI(null) throws NullPointerException rather
        // than the IllegalStateException below.
        String redisCfgUrl = consumerInfo.getProperties().getProperty("mq.redis.url", mergedProps.getProperty("mq.redis.url"));
        try {
            redisUri = new URI(redisCfgUrl);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("[" + redisCfgUrl + "] parsed error", e);
        }

        String userInfo = redisUri.getUserInfo();
        // The password is everything after the first colon of the user info, so user:secret gives
        // secret; with no colon, indexOf returns -1 and the whole user info becomes the password.
        String password = userInfo == null ? null : userInfo.substring(userInfo.indexOf(':') + 1);
        // Uses a 3000 ms timeout and database 0.
        jedisPool = new JedisPool(redisConfig, redisUri.getHost(), redisUri.getPort(), 3000, password, 0);


        // Builds one channel per tag with RedisMqMessageSender.getChannel, from the subject and
        // tag and with null content.
        List<String> channelList = new ArrayList<>();
        for (String tag : consumerInfo.getTags()) {
            channelList.add(RedisMqMessageSender.getChannel(new ProxyMessage(consumerInfo.getSubject(), tag, null)));
        }

        final String[] channels = new String[channelList.size()];
        channelList.toArray(channels);
        // Jedis subscribe blocks its thread until it is unsubscribed, so it runs on a new thread.
        // The connection is recorded before that so shutdown can close it.
        final Jedis jedis = jedisPool.getResource();
        jedisList.add(jedis);
        new Thread(new Runnable() {
            @Override
            public void run() {
                jedis.subscribe(new RedisMQMessageListener(jedisPool, consumerInfo.getConsumerWrappers()), channels);
            }
        }).start();
        started = true;
    }

    @Override
    public void shutdown() {
        if (!started) {
            return;
        }
        for (Jedis jedis : jedisList) {
            jedis.close();
        }
        jedisList.clear();
        jedisPool.close();
        jedisPool = null;
        started = false;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Collects every Properties bean in the context and merges them into mergedProps for use
        // as fallback configuration.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
    }
}
