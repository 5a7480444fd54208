/*
 * Plain unit tests without a Spring context or broker, checking the rules the broker tests depend
 * on.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.ext.defaultmq.DefaultMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.redismq.RedisMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.rocketmq.RocketMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.rocketmq.RocketMqTransactionCheckListener;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.common.message.MessageClientIDSetter;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules under the jobs: which sender a strategy gets, how a transaction check maps the cached state, and the
 * subscription expression.
 */
class MqProxyRulesTest {

    @Test
    void strategyChoosesTheSender() {
        DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
        // The mapping is keyed by strategy and builds a fresh producer from the config and the
        // empty property map.
        assertTrue(MQUtils.getExtInfoMapping().get(Strategy.ROCKET_MQ).newProducer(config, Collections.emptyMap()) instanceof RocketMqMessageSender);
        assertTrue(MQUtils.getExtInfoMapping().get(Strategy.REDIS_MQ).newProducer(config, Collections.emptyMap()) instanceof RedisMqMessageSender);
        // RabbitMQ has no sender of its own in this mapping and gets the default sender.
        assertTrue(MQUtils.getExtInfoMapping().get(Strategy.RABBIT_MQ).newProducer(config, Collections.emptyMap()) instanceof DefaultMqMessageSender);
    }

    @Test
    void transactionCheckAnswersFromTheCache() {
        Map<String, Object> cache = new HashMap<>();
        RocketMqTransactionCheckListener listener = new RocketMqTransactionCheckListener();
        // A HashMap-backed store: expiry is ignored and getExpireTimeByKey always answers -1.
        listener.setCacheStore(new CacheStore() {
            public void delete(String key) {
                cache.remove(key);
            }

            public void set(String key, Object val, int expryTime) {
                cache.put(key, val);
            }

            public Long getExpireTimeByKey(String key) {
                return -1L;
            }

            public Object get(String key) {
                return cache.get(key);
            }
        });
        MessageExt msg = new MessageExt();
        // The listener looks up the cached state by the message's unique id, so one is assigned
        // and read back as the key.
        MessageClientIDSetter.setUniqID(msg);
        String id = MessageClientIDSetter.getUniqID(msg);
        assertEquals(LocalTransactionState.UNKNOW, listener.checkLocalTransactionState(msg));
        cache.put(id, "1");
        // A cached value other than COMMIT or ROLLBACK, such as "1", still counts as unknown.
        assertEquals(LocalTransactionState.UNKNOW, listener.checkLocalTransactionState(msg));
        cache.put(id, "COMMIT");
        assertEquals(LocalTransactionState.COMMIT_MESSAGE, listener.checkLocalTransactionState(msg));
        cache.put(id, "ROLLBACK");
        assertEquals(LocalTransactionState.ROLLBACK_MESSAGE, listener.checkLocalTransactionState(msg));
    }

    @Test
    void tagsBecomeTheSubscriptionExpression() {
        // LinkedHashSet keeps insertion order, so the joined expression is always "a||b".
        assertEquals("a||b", MQUtils.tags2Line(new LinkedHashSet<>(Arrays.asList("a", "b"))));
        // A lone "*" stays "*", the subscribe-to-all form.
        assertEquals("*", MQUtils.tags2Line(Collections.singleton("*")));
    }
}
