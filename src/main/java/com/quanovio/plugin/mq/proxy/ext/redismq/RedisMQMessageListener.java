/*
 * Turns each JSON payload received on a subscribed channel into a ProxyMessage. The message goes
 * to the consumer wrappers only after deleting the Redis key named by its message id succeeds. DEL
 * is atomic, so when several subscribers receive the same publish, only the one whose delete
 * removes the key consumes the message.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.impl.IProxyMessageConsumerWrapper;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * Takes the JSON messages published on "subject[tag]". The sender marks each message id for 10 s; the subscriber
 * that removes the mark consumes it, so one message reaches one consumer.
 */
public class RedisMQMessageListener extends JedisPubSub {

    private static final Logger logger = LoggerFactory.getLogger(RedisMQMessageListener.class);

    /**
     * Each listener has its own mapper, used by the subscribing thread that calls onMessage.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private final JedisPool jedisPool;

    private final Set<IProxyMessageConsumerWrapper> consumers;

    private final MqRecordLog mqRecordLog;

    public RedisMQMessageListener(JedisPool jedisPool, Set<IProxyMessageConsumerWrapper> consumers, MqRecordLog mqRecordLog) {
        this.jedisPool = jedisPool;
        this.consumers = consumers;
        this.mqRecordLog = mqRecordLog;
    }

    @Override
    public void onMessage(String channel, String json) {
        try {
            ProxyMessage message = objectMapper.readValue(json, ProxyMessage.class);
            // A separate pooled connection runs DEL, because a connection in subscribe mode cannot
            // issue ordinary commands. try-with-resources returns it to the pool before the
            // consumers run.
            try (Jedis jedis = jedisPool.getResource()) {
                // A count of 0 means the key has expired or another subscriber already took it, so
                // the message is skipped without logging.
                if (jedis.del(message.getMessageId()) == 0) {
                    return;
                }
            }
            MQUtils.consume(message, consumers, mqRecordLog);
        } catch (Exception e) {
            logger.error("channel[" + channel + "] message error", e);
        }
    }
}
