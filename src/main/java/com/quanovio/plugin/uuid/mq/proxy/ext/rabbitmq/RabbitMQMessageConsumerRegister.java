/*
 * Registers RabbitMQ consumers. Each registration declares a topic exchange and a queue, binds
 * them using the subject as routing key, and attaches a listener that receives the registration's
 * single tag and consumer wrappers. Connection settings come from every Properties bean in the
 * Spring context, merged by setApplicationContext, and per-consumer properties can override the
 * exchange name. startup and shutdown only flip a flag.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.rabbitmq;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.constants.Strategy;
import com.quanovio.plugin.uuid.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.uuid.mq.proxy.impl.MQRegister;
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

public class RabbitMQMessageConsumerRegister implements MQRegister, ApplicationContextAware{
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * Union of all Properties beans. It is passed to RabbitMQUtil whenever a channel is obtained
     * and is the fallback for mq.exchangeName.
     */
    private Properties mergedProps = new Properties();
    private boolean started;
    /**
     * Overwritten by every register call, so these two fields hold only the most recent consumer's
     * channel and exchange.
     */
    private Channel channel;
    private String exchangeName;

    @Override
    public void register(ConsumerRegisterInfo registerInfo) {
        String subject = registerInfo.getSubject();
        String queueName = registerInfo.getQueueName();
        Set<String> tags = registerInfo.getTags();
        List<String> collect = tags.stream().collect(Collectors.toList());
        // Exactly one tag is required, because the listener is given only collect.get(0). An empty
        // set or a set of two tags fails here, before any broker call.
        if(collect.size() != 1){
            throw new IllegalArgumentException("Tags must have 1 element");
        }
        ProxyMessageType[] messageTypes = registerInfo.getMessageTypes();
        // Every requested type must pass the check; the first unsupported one aborts registration
        // before anything is declared.
        for (ProxyMessageType messageType : messageTypes) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException(
                        "Unsuppoorted messageType[" + messageType + "] for subject[" + registerInfo.getSubject() + "]");
            }
        }
        try {
            Properties consumerProps = registerInfo.getProperties();
            // The per-consumer property wins. For example, if the consumer sets
            // mq.exchangeName=orders and the merged properties say base, the exchange is orders.
            exchangeName = consumerProps.getProperty("mq.exchangeName", mergedProps.getProperty("mq.exchangeName"));
            channel = RabbitMQUtil.getChannelInstance("消费者,队列：" + queueName, mergedProps);

            //将通道声明指定的交换机 ，声明主题交换机
            channel.exchangeDeclare(exchangeName, BuiltinExchangeType.TOPIC);

            //声明队列，参数分别是队列名称 是否持久 是否排外的 是否自动删除 额外参数
            channel.queueDeclare(queueName,false,false,false,null);
            // 绑定队列，通过键 subject 将队列和交换机绑定起来
            channel.queueBind(queueName,exchangeName,subject);

            // The false flag and the single tag are handed to the listener as they are;
            // basicConsume then starts delivering to it.
            RabbitMqMessageListener rabbitMqMessageListener = new RabbitMqMessageListener(queueName,false,collect.get(0),channel,registerInfo.getConsumerWrappers());
            channel.basicConsume(queueName,rabbitMqMessageListener);
            logger.info("消费者启动注册，交换机=" + exchangeName +"，队列名称="+queueName);
        } catch (Exception e) {
            // Failures are printed and swallowed, so register returns normally even when
            // declaration or consumption failed.
            e.printStackTrace();
        }
    }
    /**
     * Returns its argument unchanged.
     */
    protected static ProxyMessage getMessage(ProxyMessage message) {
        return message;
    }


    @Override
    public boolean support(String strategy) {
        return strategySupported(strategy);
    }

    @Override
    public void startup() {
        // Only flips the flag; consumers already start receiving from within register.
        if (started) return;
        started = true;
    }

    @Override
    public void shutdown() {
        if (!started) return;
        started = false;
    }
    public static boolean strategySupported(String strategy) {
        return Strategy.isRabbitMQ(strategy);
    }
    private boolean supportConcurrently(ProxyMessageType messageType) {
        return messageType == ProxyMessageType.ASYNCHRONOUS || messageType == ProxyMessageType.SYNCHRONIZATION
                || messageType == ProxyMessageType.ONEWAY || messageType == ProxyMessageType.TRANSACTION;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Keys from beans visited later overwrite equal keys from earlier ones. register reads the
        // result, so this must run before it.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
    }
}
