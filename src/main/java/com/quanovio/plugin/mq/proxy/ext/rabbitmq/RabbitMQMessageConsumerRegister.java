/*
 * Attaches RabbitMQ consumers. register checks the consumer's tags and message types, then opens a
 * channel built from the merged Spring Properties beans. It declares a topic exchange and a queue
 * bound with the subject as routing key, and starts a RabbitMqMessageListener on that queue.
 * setApplicationContext must run before register, because it fills mergedProps and mqRecordLog,
 * which register reads. startup and shutdown only flip the started flag, since consuming already
 * begins inside register.
 */
package com.quanovio.plugin.mq.proxy.ext.rabbitmq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

public class RabbitMQMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
     * Union of every Properties bean in the context; when two beans share a key, the one merged
     * later in iteration order wins, because the merge puts into the map.
     */
    private Properties mergedProps = new Properties();


    private boolean started;

    private Channel channel;
    private String exchangeName;

    private MqRecordLog mqRecordLog;

    @Override
    public void register(ConsumerRegisterInfo consumerInfo, ApolloConfigVO apolloConfigVO) {
        String subject = consumerInfo.getSubject();
        String queueName = consumerInfo.getQueueName();
        Set<String> tags = consumerInfo.getTags();
        // Exactly one tag is required because the listener receives only tagList.get(0). Zero or
        // several tags throw before any channel is opened.
        List<String> tagList = tags.stream().collect(Collectors.toList());
        if(tagList.size() != 1){
            throw new IllegalArgumentException("Tags must have 1 element");
        }
        ProxyMessageType[] messageTypes = consumerInfo.getMessageTypes();
        for(ProxyMessageType messageType: messageTypes) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException(
                        "Unsuppoorted messageType[" + messageType + "] for subject[" + consumerInfo.getSubject() + "]");
            }
        }

        try {
            Properties consumerProps = consumerInfo.getProperties();
            // A per-consumer mq.exchangeName overrides the merged default; if neither is set,
            // exchangeName is null.
            exchangeName = consumerProps.getProperty("mq.exchangeName", mergedProps.getProperty("mq.exchangeName"));
            // channel and exchangeName are overwritten on each register call, so ProxyMessageRegister
            // gives each consumer its own register.
            channel = RabbitMQUtil.getChannelInstance("消费者,队列：" + queueName, mergedProps);
            // Every register call repeats the exchange and queue declarations; RabbitMQ accepts a
            // repeat whose arguments match the existing ones.
            channel.exchangeDeclare(exchangeName, BuiltinExchangeType.TOPIC);
            // Queue is non-durable, non-exclusive and not auto-deleted, with no extra arguments.
            channel.queueDeclare(queueName, false, false, false, null);
            // The binding key is the subject, so on this topic exchange only messages whose
            // routing key matches the subject reach the queue; for example, subject orders
            // receives routing key orders.
            channel.queueBind(queueName,exchangeName, subject);
            // 创建消费者
            RabbitMqMessageListener rabbitMqMessageListener = new RabbitMqMessageListener(queueName,false,
                    tagList.get(0),channel,consumerInfo.getConsumerWrappers(),mqRecordLog);
            // 绑定监听器
            channel.basicConsume(queueName, rabbitMqMessageListener);
            logger.info("消费者启动注册，交换机=" +exchangeName+ "，队列名称="+ queueName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    protected static ProxyMessage getMessage(ProxyMessage proxyMessage) {
        return proxyMessage;
    }


    @Override
    public boolean support(String strategy) {
        return strategySupported(strategy);
    }

    @Override
    public void startup() {
        if(started) {
            return;
        }
        // 注册时，已经完成了启动
        started = true;
    }

    @Override
    public void shutdown() {

        // Only clears the flag; the channels opened by register are not touched here.
        if(!started) {
            return;
        }
        // 注册时，已经完成了启动
        started = false;
    }

    public static boolean strategySupported(String strategy) {
        return Strategy.isRabbitMQ(strategy);
    }


    private boolean supportConcurrently(ProxyMessageType messageType){
        return ProxyMessageType.ASYNCHRONOUS == messageType ||
                ProxyMessageType.SYNCHRONIZATION == messageType ||
                ProxyMessageType.ONEWAY == messageType ||
                ProxyMessageType.TRANSACTION == messageType;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {

        // getBean needs exactly one MqRecordLog bean in the context; the same instance is passed
        // to every listener this register creates.
        mqRecordLog = applicationContext.getBean(MqRecordLog.class);

        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        // With no Properties beans, mergedProps stays empty and register falls back to the
        // per-consumer properties alone.
        if(propsMapping != null) {
            for(Properties props: propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }

    }


}
