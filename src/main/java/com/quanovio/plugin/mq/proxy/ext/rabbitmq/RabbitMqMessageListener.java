/*
 * Receives RabbitMQ deliveries for one queue, wraps each one as a ProxyMessage and passes it to
 * MQUtils.consume with the consumer wrappers and record log. The subject is the delivery's routing
 * key, and the tag is fixed per listener. When autoAck is false, each delivery is settled on the
 * channel given to the constructor, according to the consume result.
 */
package com.quanovio.plugin.mq.proxy.ext.rabbitmq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.impl.IProxyMessageConsumerWrapper;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Hands each delivery of a queue to the consumers as a message of the routing key (the subject) and the consumer's
 * tag; without auto-ack, a consumed message is acked and a failed one rejected.
 */
public class RabbitMqMessageListener extends DefaultConsumer {

    private final String queueName;

    /**
     * This should equal the autoAck flag used when the consumer was registered with basicConsume.
     * Under auto-ack the broker has already settled each delivery, so handleDelivery sends nothing
     * back.
     */
    private final boolean autoAck;

    private final String tag;

    private final Set<IProxyMessageConsumerWrapper> consumers;

    private final MqRecordLog mqRecordLog;

    public RabbitMqMessageListener(String queueName, boolean autoAck, String tag, Channel channel,
                                   Set<IProxyMessageConsumerWrapper> consumers, MqRecordLog mqRecordLog) {
        super(channel);
        this.queueName = queueName;
        this.autoAck = autoAck;
        this.tag = tag;
        this.consumers = consumers;
        this.mqRecordLog = mqRecordLog;
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        ProxyMessage message = new ProxyMessage(envelope.getRoutingKey(), tag, new String(body, StandardCharsets.UTF_8));
        // When the publisher set no message id, the id becomes consumerTag-deliveryTag. For
        // example, consumer tag "ctag-1" and delivery tag 7 give "ctag-1-7". Delivery tags are
        // counted per channel, so such ids are unique only within this channel.
        message.setMessageId(properties.getMessageId() != null ? properties.getMessageId()
                : consumerTag + "-" + envelope.getDeliveryTag());
        message.setQueueName(queueName);
        ProxyConsumerStatus status = MQUtils.consume(message, consumers, mqRecordLog);
        if (autoAck) {
            return;
        }
        if (status == ProxyConsumerStatus.CONSUME_SUCCESS) {
            // multiple=false acknowledges only this delivery, not earlier unacked ones.
            getChannel().basicAck(envelope.getDeliveryTag(), false);
        } else {
            // requeue=false, so the broker drops the message or dead-letters it if the queue has a
            // dead-letter exchange. It is not redelivered to this queue.
            getChannel().basicReject(envelope.getDeliveryTag(), false);
        }
    }
}
