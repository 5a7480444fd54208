/*
 * Registers a RocketMQ push consumer for one registration record and turns each received broker
 * message into a ProxyMessage for that record's consumer wrappers. register builds and subscribes
 * the consumer, startup starts it at most once, and shutdown stops it. register must run before
 * startup, because consumer is used without a null check. setApplicationContext must run before
 * register, since it supplies the record log and the merged Properties used as the name-server
 * fallback.
 */
package com.quanovio.plugin.mq.proxy.ext.rocketmq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageException;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * RocketMQ push consumer of one consumer: group = consumer id, subscribed to its subject and tags on
 * mq.rocket.namesrvaddr.
 */
public class RocketMqMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    private final Properties mergedProps = new Properties();

    private MqRecordLog mqRecordLog;

    private DefaultMQPushConsumer consumer;

    private boolean started;

    @Override
    public void register(ConsumerRegisterInfo cri, ApolloConfigVO apolloConfigVO) {
        consumer = new DefaultMQPushConsumer(cri.getCid());
        // The registration's own property wins, and the merged bean properties are the fallback.
        consumer.setNamesrvAddr(cri.getProperties().getProperty("mq.rocket.namesrvaddr",
                mergedProps.getProperty("mq.rocket.namesrvaddr")));
        // A random instance name gives this consumer its own client instance in the process.
        consumer.setInstanceName(UUID.randomUUID().toString());
        try {
            // A subscribe failure is wrapped with the subject so the caller sees which
            // registration failed.
            consumer.subscribe(cri.getSubject(), MQUtils.tags2Line(cri.getTags()));
        } catch (MQClientException e) {
            throw new ProxyMessageException("subscribe subject[" + cri.getSubject() + "] error", e);
        }
        consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
            for (MessageExt msg : msgs) {
                // The body is decoded as UTF-8, and the broker's id, keys and born timestamp are
                // copied over.
                ProxyMessage message = new ProxyMessage(msg.getTopic(), msg.getTags(), new String(msg.getBody(), StandardCharsets.UTF_8));
                message.setMessageId(msg.getMsgId());
                message.setKey(msg.getKeys());
                message.setBornTime(msg.getBornTimestamp());
                // The first message not consumed successfully makes the whole batch
                // RECONSUME_LATER, including messages already handled before it; the rest of the
                // batch is skipped.
                if (MQUtils.consume(message, cri.getConsumerWrappers(), mqRecordLog) != ProxyConsumerStatus.CONSUME_SUCCESS) {
                    return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                }
            }
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
    }

    @Override
    public boolean support(String strategy) {
        return Strategy.isRocketMQ(strategy);
    }

    @Override
    public void startup() {
        // started is set only after start succeeds, so a failed start can be retried.
        if (started) {
            return;
        }
        try {
            consumer.start();
        } catch (MQClientException e) {
            throw new ProxyMessageException("start consumer[" + consumer.getConsumerGroup() + "] error", e);
        }
        started = true;
    }

    @Override
    public void shutdown() {
        // Calling this before startup, or a second time, does nothing.
        if (started) {
            consumer.shutdown();
            started = false;
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        mqRecordLog = applicationContext.getBean(MqRecordLog.class);
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        // Keys from later Properties beans overwrite earlier ones, in the bean map's iteration
        // order.
        for (Properties props : propsMapping.values()) {
            CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
        }
    }
}
