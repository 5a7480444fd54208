/*
 * Publishes a string to the log exchange with the shared routing key; the binding in
 * RabbitMQConfig routes it to the durable log queue. The message is also echoed to standard
 * output.
 */
package com.quanovio.plugin.security.aspect.mq;

import com.quanovio.plugin.security.config.RabbitMQConfig;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RabbitMQSender {

    @Autowired
    private AmqpTemplate amqpTemplate;

    public void send(String message) {

        System.out.println("发送消息: " + message);
        amqpTemplate.convertAndSend(RabbitMQConfig.EXCHANGE_NAME, RabbitMQConfig.ROUTING_KEY, message);
    }
}
