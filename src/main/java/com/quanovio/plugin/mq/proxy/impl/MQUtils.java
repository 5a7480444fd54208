/*
 * Holds what the proxy's strategies share. A static table maps each strategy name to a sender
 * factory. tags2Line builds the broker's tag expression. consume runs one received message through
 * every consumer, stamps its outcome and records it.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.ext.ExtInfo;
import com.quanovio.plugin.mq.proxy.ext.aliyunmq.AliyunMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.defaultmq.DefaultMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.redismq.RedisMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.rocketmq.RocketMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.sofamq.SofaMqMessageSender;
import com.quanovio.plugin.mq.proxy.ext.tonglkq.TongLKQMessageSender;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The senders of each strategy, and what the consumer listeners share.
 */
public final class MQUtils {

    private static final Logger logger = LoggerFactory.getLogger(MQUtils.class);

    /**
     * Strategy name to sender factory. ExtInfo is filled with constructor references, so each
     * lookup can build a new sender.
     */
    private static final Map<String, ExtInfo> EXT_INFO_MAPPING = new HashMap<>();

    static {
        EXT_INFO_MAPPING.put(Strategy.ROCKET_MQ, RocketMqMessageSender::new);
        EXT_INFO_MAPPING.put(Strategy.ALIYUN_MQ, AliyunMqMessageSender::new);
        EXT_INFO_MAPPING.put(Strategy.REDIS_MQ, RedisMqMessageSender::new);
        EXT_INFO_MAPPING.put(Strategy.SOFA_MQ, SofaMqMessageSender::new);
        EXT_INFO_MAPPING.put(Strategy.TONG_LKQ, TongLKQMessageSender::new);
        EXT_INFO_MAPPING.put(Strategy.DEFAULT_MQ, DefaultMqMessageSender::new);
        // RabbitMQ has no sender of its own and uses the default sender.
        EXT_INFO_MAPPING.put(Strategy.RABBIT_MQ, DefaultMqMessageSender::new);
    }

    private MQUtils() {
    }

    /**
     * This is the live static map, not a copy, so a change made through it is seen by every
     * caller.
     */
    public static Map<String, ExtInfo> getExtInfoMapping() {
        return EXT_INFO_MAPPING;
    }

    /**
     * The broker's subscription expression: "a||b", or "*" for all tags.
     */
    public static String tags2Line(Set<String> tags) {
        // Null, empty, or any set holding "*" gives "*". {"a","b"} gives "a||b", in the set's own
        // iteration order.
        if (tags == null || tags.isEmpty() || tags.contains("*")) {
            return "*";
        }
        return String.join("||", tags);
    }

    /**
     * Hands a received message to the consumers and records it: status 2 when every consumer answered
     * CONSUME_SUCCESS, else 3.
     */
    public static ProxyConsumerStatus consume(ProxyMessage message, Set<IProxyMessageConsumerWrapper> consumers,
                                              MqRecordLog mqRecordLog) {
        // The consume time is stamped before any consumer runs, so it marks when the message
        // arrives rather than when work ends.
        message.setConsumeTime(System.currentTimeMillis());
        ProxyConsumerStatus status = ProxyConsumerStatus.CONSUME_SUCCESS;
        try {
            // A failed answer does not stop the loop, so later consumers still get the message. An
            // empty set stays CONSUME_SUCCESS.
            for (IProxyMessageConsumerWrapper consumer : consumers) {
                if (consumer.onMessage(message) != ProxyConsumerStatus.CONSUME_SUCCESS) {
                    status = ProxyConsumerStatus.RECONSUME_LATER;
                }
            }
        } catch (RuntimeException e) {
            logger.error("consume subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
            status = ProxyConsumerStatus.RECONSUME_LATER;
        }
        message.setStatus(status == ProxyConsumerStatus.CONSUME_SUCCESS ? 2 : 3);
        // The record is written only after the status is set, so it carries the final outcome.
        mqRecordLog.thread(message, mqRecordLog);
        return status;
    }
}
