/*
 * Boots the program with the RabbitMQ strategy so its scanned RedisJobConsumer subscribes under a
 * random subject, then publishes directly to the configured exchange with that subject as routing
 * key and expects the consumer to receive the body, subject and queue name.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.CollectingConsumer.RedisJobConsumer;
import com.quanovio.plugin.mq.proxy.ext.rabbitmq.RabbitMQUtil;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The program on RabbitMQ (mq.strategy=RabbitMQ): its scanned consumer gets what is published to mq.exchangeName
 * under its subject.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "mq.strategy=RabbitMQ")
class MqProxyRabbitMqTest {

    @Autowired
    private RedisJobConsumer consumer;

    @Autowired
    @Qualifier("mqProperties")
    private Properties props;

    @Test
    void consumerReceivesWhatIsPublishedUnderItsSubject() throws Exception {
        Channel channel = RabbitMQUtil.getChannelInstance("test publisher", props);
        // The subject is the routing key, which is how the message reaches the consumer's queue.
        channel.basicPublish(props.getProperty("mq.exchangeName"), consumer.getSubject(), null, "hello".getBytes(StandardCharsets.UTF_8));
        ProxyMessage got = consumer.next(20);
        // The queue is deleted before the assertions, so a failing check doesn't leave it on the
        // broker; a poll that times out gives null and fails at the first assertion.
        channel.queueDelete(consumer.getQueueName());
        assertEquals("hello", got.getContent());
        assertEquals(consumer.getSubject(), got.getSubject());
        assertEquals(consumer.getQueueName(), got.getQueueName());
    }
}
