/*
 * Subscribes to Redis pub/sub for one consumer registration. register only validates and stores
 * the registration. startup builds a pool from the mq.redis.url setting, turns each tag into the
 * channel name the sender also uses, and runs a blocking subscribe on a new thread with a listener
 * that gets the pool and consumer wrappers. shutdown closes the borrowed connections and then the
 * pool.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.constants.Strategy;
import com.quanovio.plugin.uuid.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.uuid.mq.proxy.impl.MQRegister;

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
    private Map<String, MQPushConsumer> consumerMapping = new HashMap<String, MQPushConsumer>();
    private boolean started;
    private Properties mergedProps = new Properties();
    private JedisPool jedisPool;
    /**
     * Connections held by subscriptions, kept so shutdown can close them; each successful startup
     * adds one.
     */
    private List<Jedis> jedisList = new ArrayList<>();
    /**
     * Only the latest registration is kept, and startup reads it. register must therefore come
     * first, or startup fails with a NullPointerException.
     */
    private ConsumerRegisterInfo consumerInfo;

    @Override
    public void register(ConsumerRegisterInfo registerInfo) {
        this.consumerInfo = registerInfo;
        ProxyMessageType[] messageTypes = registerInfo.getMessageTypes();
        // Types are checked only after consumerInfo is stored, so a rejected registration still
        // replaces the previous one.
        for (ProxyMessageType messageType : messageTypes) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException(
                    "Unsuppoorted messageType[" + messageType + "] for subject[" + registerInfo.getSubject() + "]");
            }
        }
    }

    private boolean supportConcurrently(ProxyMessageType messageType) {
        return messageType == ProxyMessageType.ASYNCHRONOUS || messageType == ProxyMessageType.SYNCHRONIZATION
            || messageType == ProxyMessageType.ONEWAY || messageType == ProxyMessageType.TRANSACTION;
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
        if (started) return;
        GenericObjectPoolConfig redisConfig = new GenericObjectPoolConfig();
        URI redisUri = null;
        // Consumer properties win over the merged context properties. If neither defines
        // mq.redis.url, the URI constructor receives null and throws NullPointerException.
        String redisCfgUrl =
            consumerInfo.getProperties().getProperty("mq.redis.url", mergedProps.getProperty("mq.redis.url"));
        try {
            redisUri = new URI(redisCfgUrl);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("[" + redisCfgUrl + "] parsed error", e);
        }
        String userInfo = redisUri.getUserInfo();
        // Takes everything after the first colon, so "user:secret" gives "secret". With no colon,
        // indexOf returns -1, so the whole user info becomes the password.
        String password = userInfo == null ? null : userInfo.substring(userInfo.indexOf(':') + 1);
        // Uses a 3000 ms timeout and database 0. A URL without a port makes getPort return -1.
        jedisPool = new JedisPool(redisConfig, redisUri.getHost(), redisUri.getPort(), 3000, password, 0);
        List<String> channelList = new ArrayList<>();
        for (String tag : consumerInfo.getTags()) {
            // Names follow the sender's scheme, so subject "order" and tag "paid" give
            // "order[paid]".
            channelList.add(RedisMqMessageSender
                .getChannel(new ProxyMessage(consumerInfo.getSubject(), tag, null)));
        }
        final String[] channels = new String[channelList.size()];
        channelList.toArray(channels);
        final Jedis jedis = jedisPool.getResource();
        jedisList.add(jedis);
        // subscribe blocks for as long as the subscription lasts, hence the dedicated thread. The
        // borrowed connection stays out of the pool meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                jedis.subscribe(new RedisMQMessageListener(jedisPool, consumerInfo.getConsumerWrappers()), channels);
            }
        }).start();
        // Set only after the thread starts; a bad URL throws earlier and leaves the flag false.
        started = true;
    }

    @Override
    public void shutdown() {
        if (!started) return;
        // Connections close before the pool does, so each borrowed one goes back to it first.
        for (Jedis jedis : jedisList) {
            jedis.close();
        }
        jedisList.clear();
        jedisPool.close();
        jedisPool = null;
        started = false;
    }

    /**
     * Each thread gets its own ObjectMapper, created on its first get.
     */
    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return new ObjectMapper();
        }
    };

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Keys from beans visited later overwrite equal keys from earlier ones.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
    }
}
