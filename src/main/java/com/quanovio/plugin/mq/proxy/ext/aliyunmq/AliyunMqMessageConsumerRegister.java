/*
 * Builds an ONS consumer for one registration and turns each received ONS message into a
 * ProxyMessage for the consumer wrappers. register creates and subscribes the consumer, startup
 * starts it and shutdown stops it. Both lifecycle calls dereference the consumer field, so
 * register must run first. register falls back to the merged Properties beans and the listener
 * uses the record log, and both are filled in by setApplicationContext. Any consume result other
 * than CONSUME_SUCCESS asks ONS to redeliver later.
 */
package com.quanovio.plugin.mq.proxy.ext.aliyunmq;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * ONS consumer of one consumer: ConsumerId = consumer id, with the sender's settings (mq.accessKey, mq.secretKey,
 * mq.onsAddr as name server, or as ONSAddr when mq.supportGID is false).
 */
public class AliyunMqMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    /**
     * The union of every Properties bean in the context. In register, the registration's own
     * properties override it key by key.
     */
    private final Properties mergedProps = new Properties();

    private MqRecordLog mqRecordLog;

    /**
     * Holds only one consumer. A second register call replaces the reference, and startup and
     * shutdown then act on the newest consumer only.
     */
    private Consumer consumer;

    @Override
    public void register(ConsumerRegisterInfo cri, ApolloConfigVO apolloConfigVO) {
        Properties props = cri.getProperties();
        Properties config = new Properties();
        config.put("ConsumerId", cri.getCid());
        // Each setting takes the registration's property first, then the merged value. If both are
        // missing, the value is null and Properties.put throws NullPointerException.
        config.put("AccessKey", props.getProperty("mq.accessKey", mergedProps.getProperty("mq.accessKey")));
        config.put("SecretKey", props.getProperty("mq.secretKey", mergedProps.getProperty("mq.secretKey")));
        String onsAddr = props.getProperty("mq.onsAddr", mergedProps.getProperty("mq.onsAddr"));
        // Only the exact string "false" for mq.supportGID in the merged beans selects ONSAddr; the
        // registration's own properties are not consulted here. Any other value, or none, selects
        // NAMESRV_ADDR.
        config.put("false".equals(mergedProps.getProperty("mq.supportGID")) ? "ONSAddr" : "NAMESRV_ADDR", onsAddr);
        consumer = ONSFactory.createConsumer(config);
        consumer.subscribe(cri.getSubject(), MQUtils.tags2Line(cri.getTags()), (msg, context) -> {
            // The body is decoded as UTF-8, which matches the encoding the sender uses.
            ProxyMessage message = new ProxyMessage(msg.getTopic(), msg.getTag(), new String(msg.getBody(), StandardCharsets.UTF_8));
            message.setMessageId(msg.getMsgID());
            message.setKey(msg.getKey());
            message.setBornTime(msg.getBornTimestamp());
            return MQUtils.consume(message, cri.getConsumerWrappers(), mqRecordLog) == ProxyConsumerStatus.CONSUME_SUCCESS
                    ? Action.CommitMessage : Action.ReconsumeLater;
        });
    }

    @Override
    public boolean support(String strategy) {
        return Strategy.isAliyunMQ(strategy);
    }

    @Override
    public void startup() {
        // The isStarted guard makes repeated startup calls harmless. The shutdown check below does
        // the same for repeated stops.
        if (!consumer.isStarted()) {
            consumer.start();
        }
    }

    @Override
    public void shutdown() {
        if (consumer.isStarted()) {
            consumer.shutdown();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        mqRecordLog = applicationContext.getBean(MqRecordLog.class);
        // When beans repeat a key, the bean merged later wins.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        for (Properties props : propsMapping.values()) {
            CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
        }
    }
}
