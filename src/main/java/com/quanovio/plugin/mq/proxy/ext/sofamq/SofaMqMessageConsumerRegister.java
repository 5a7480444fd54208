/*
 * Registers one SofaMQ consumer through the OpenMessaging driver "sofamq" and controls its
 * lifecycle. Spring first calls setApplicationContext, which supplies the Environment holding the
 * mq.* connection settings and the MqRecordLog bean. register then checks the requested message
 * types, builds the consumer from those settings and subscribes a SofaMqMessageListener that hands
 * messages to the local consumer wrappers. startup and shutdown start and stop that consumer once
 * each. The static getMessage converts incoming broker messages into ProxyMessage for the
 * listener.
 */
package com.quanovio.plugin.mq.proxy.ext.sofamq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;

import io.openmessaging.api.Consumer;
import io.openmessaging.api.Message;
import io.openmessaging.api.OMS;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 注册sofa消费者
 */
public class SofaMqMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(SofaMqMessageConsumerRegister.class);

    /**
     * Set by register, and each call replaces it, so startup and shutdown act on the consumer from
     * the latest register call.
     */
    private Consumer consumer;
    /**
     * Guards startup and shutdown so that repeated calls do nothing; it starts false, so shutdown
     * before startup is a no-op.
     */
    private boolean started;
    private MqRecordLog mqRecordLog;
    private Environment environment;

    @Override
    public void register(ConsumerRegisterInfo consumerInfo, ApolloConfigVO apolloConfigVO) {
        String subject = consumerInfo.getSubject();

        ProxyMessageType[] messageTypes = consumerInfo.getMessageTypes();
        // All types are checked before any consumer is built, so one unsupported type, for example
        // ORDERED, rejects the whole registration and nothing is created.
        for (ProxyMessageType messageType : messageTypes) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException("unsupported messageType[" + messageType + "] for subject[" + consumerInfo.getSubject() + "]");
            }
        }

        // Each setting must resolve, because Properties rejects null values: a missing mq.*
        // property makes put throw NullPointerException.
        Properties config = new Properties();
        config.put("accessKey", environment.getProperty("mq.accessKey"));
        config.put("secretKey", environment.getProperty("mq.secretKey"));
        config.put("endpoint", environment.getProperty("mq.endpoint"));
        config.put("instanceId", environment.getProperty("mq.instanceId"));
        config.put("dataCenter", environment.getProperty("mq.dataCenter"));
        // Per-group override key: for example, cid GID_ORDER gives mq.GID_ORDER.consumeThreadNums.
        // When that property is unset or empty, consumeThreadNums is left out of the config.
        String consumeThreadNums = "mq." + consumerInfo.getCid() + ".consumeThreadNums";
        if (!StringUtils.isEmpty(environment.getProperty(consumeThreadNums))) {
            config.put("consumeThreadNums", environment.getProperty(consumeThreadNums));
            log.info("register " + consumeThreadNums + " success!!");
        }
        // Without a cid, no groupId is passed to the driver.
        if (!StringUtils.isEmpty(consumerInfo.getCid())) {
            config.put("groupId", consumerInfo.getCid());
        }

        // Needs setApplicationContext to have run first; the consumer is created and subscribed
        // here but is not started until startup.
        consumer = OMS.builder().driver("sofamq").build(config).createConsumer(config);
        consumer.subscribe(subject, MQUtils.tags2Line(consumerInfo.getTags()),
                new SofaMqMessageListener(consumerInfo.getConsumerWrappers(), mqRecordLog));
        log.info("register sofa consumer success!!");
    }

    @Override
    public boolean support(String strategy) {
        return Strategy.isSofaMQ(strategy);
    }

    /**
     * Static form of support, so the strategy can be checked without an instance.
     */
    public static boolean strategySupported(String strategy) {
        return Strategy.isSofaMQ(strategy);
    }

    @Override
    public void startup() {
        if (started) {
            return;
        }
        consumer.start();
        started = true;
    }

    @Override
    public void shutdown() {
        if (!started) {
            return;
        }
        consumer.shutdown();
        started = false;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.mqRecordLog = applicationContext.getBean(MqRecordLog.class);
        this.environment = applicationContext.getEnvironment();
    }

    /**
     * 是否支持并发执行
     */
    private boolean supportConcurrently(ProxyMessageType messageType) {
        return messageType == ProxyMessageType.ASYNCHRONOUS
                || messageType == ProxyMessageType.SYNCHRONIZATION
                || messageType == ProxyMessageType.ONEWAY
                || messageType == ProxyMessageType.TRANSACTION;
    }

    /**
     * 把sofaMessage转化为proxyMessage
     */
    protected static ProxyMessage getMessage(Message sofaMessage) {
        // The body bytes are decoded as UTF-8, which Java always supports, so the catch branch is
        // not reached in practice. The broker message id is copied onto the ProxyMessage.
        try {
            ProxyMessage message = new ProxyMessage(sofaMessage.getTopic(), sofaMessage.getTag(), new String(sofaMessage.getBody(), "UTF-8"));
            message.setMessageId(sofaMessage.getMsgID());
            return message;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("sofaMessage 2 ProxyMessage Error", e);
        }
    }

}
