/*
 * Subscribes one consumer to Redis pub/sub channels. register checks the message types and keeps
 * the consumer info. startup then builds a JedisPool from mq.redis.url, turns each tag into a
 * channel name with RedisMqMessageSender.getChannel, and blocks a new thread in Jedis.subscribe
 * with a RedisMQMessageListener. setApplicationContext must run first to supply the merged
 * properties and mqRecordLog, and register must come before startup because startup reads
 * consumerInfo. shutdown closes the subscribing connections and then the pool.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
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
    private Map<String, MQPushConsumer> consumerMapping = new HashMap<String, MQPushConsumer>();

    /**
     * Guards startup and shutdown so that each one acts only once until the other has run.
     */
    private boolean started;

    private Properties mergedProps = new Properties();

    private MqRecordLog mqRecordLog;

    private JedisPool jedisPool;
    /**
     * Connections taken from the pool for subscriber threads, kept so that shutdown can close each
     * one.
     */
    private List<Jedis> jedisList = new ArrayList<Jedis>();

    private ConsumerRegisterInfo consumerInfo;


    public void register(ConsumerRegisterInfo consumerInfo, ApolloConfigVO apolloConfigVO){
        // This field is overwritten on each call, so ProxyMessageRegister gives each consumer its
        // own register.
        this.consumerInfo = consumerInfo;

        // Types are checked only after consumerInfo has been stored, so a rejected call still
        // replaces the info that was kept.
        ProxyMessageType[] messageTypes = consumerInfo.getMessageTypes();
        for(ProxyMessageType messageType: messageTypes){
            if(!supportConcurrently(messageType)){
                throw new UnsupportedOperationException("Unsuppoorted messageType[" + messageType + "] for subject[" + consumerInfo.getSubject() + "]");
            }
        }
    }


    private boolean supportConcurrently(ProxyMessageType messageType){
    	return ProxyMessageType.ASYNCHRONOUS == messageType ||
                ProxyMessageType.SYNCHRONIZATION == messageType ||
                ProxyMessageType.ONEWAY == messageType ||
                ProxyMessageType.TRANSACTION == messageType;
    }

    public boolean support(String strategy){
        return strategySupported(strategy);
    }

    public static boolean strategySupported(String strategy){
        return Strategy.isRedisMQ(strategy);
    }


    public void startup(){
        // A second startup before shutdown returns early, so a register has at most one pool and
        // one subscriber thread at a time.
        if(started){
            return;
        }

        GenericObjectPoolConfig redisConfig = new GenericObjectPoolConfig();
        URI redisUri = null;
        // A per-consumer mq.redis.url wins over the merged properties; if neither is set, the URI
        // constructor receives null and throws NullPointerException rather than the
        // IllegalStateException below.
        String redisCfgUrl = consumerInfo.getProperties().getProperty("mq.redis.url", mergedProps.getProperty("mq.redis.url"));

        try {
            redisUri = new URI(redisCfgUrl);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("["+redisCfgUrl+"] parsed error", e);
        }
        // The timeout is 3000 ms, the user-info text after its first colon (or all of it if there
        // is no colon) is passed as the password, and database 0 is used. A URL without a port
        // gives getPort() == -1.
        String redisUserInfo = redisUri.getUserInfo();
        String redisPassword = redisUserInfo == null ? null : redisUserInfo.substring(redisUserInfo.indexOf(':') + 1);
        jedisPool = new JedisPool(redisConfig, redisUri.getHost(), redisUri.getPort(), 3000, redisPassword, 0);

        List<String> channelList = new ArrayList<String>();
        for(String tag: consumerInfo.getTags()) {
            // Each tag gives a channel named subject[tag]; for example, subject orders with tags a
            // and b gives orders[a] and orders[b]. The ProxyMessage is built only to reuse the
            // sender's naming, with null content.
            channelList.add(RedisMqMessageSender.getChannel(new ProxyMessage(consumerInfo.getSubject(), tag, null)));
        }

        final String[] channels = new String[channelList.size()];
        channelList.toArray(channels);
        // One connection per startup; subscribe blocks its thread until the connection is
        // unsubscribed or closed, which is why it runs on a separate thread.
        final Jedis jedis = jedisPool.getResource();
        jedisList.add(jedis);
        new Thread(new Runnable() {
            @Override
            public void run() {
                jedis.subscribe(
                        new RedisMQMessageListener(
                                jedisPool,
                                consumerInfo.getConsumerWrappers(),
                                mqRecordLog
                        ),
                        channels);
            }
        }).start();

        // Set only after the thread starts, so a URL parse failure leaves started false and a
        // later startup tries again.
        started = true;
    }


    public void shutdown(){
        if(!started){
            return;
        }

        // Each subscribing connection is closed, which ends its blocking subscribe, before the
        // pool itself is closed.
        for(Jedis jedis: jedisList) {
            jedis.close();
        }
        jedisList.clear();

        jedisPool.close();
        // Nulled so the next startup builds a fresh pool.
        jedisPool = null;

        started = false;
    }




    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>(){
        @Override
        protected ObjectMapper initialValue(){
            return new ObjectMapper();
        }
    };

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException{

        mqRecordLog = applicationContext.getBean(MqRecordLog.class);

        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if(propsMapping != null) {
            for(Properties props: propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }

    }


}
