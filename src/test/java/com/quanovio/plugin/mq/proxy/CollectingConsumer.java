package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;
import com.quanovio.plugin.mq.proxy.support.MqProxyConsumer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A consumer that keeps what it receives. The subject is random, so runs sharing the brokers don't meet.
 */
public class CollectingConsumer extends DefaultProxyMessageConfig implements ProxyMessageConsumer {

    private final BlockingQueue<ProxyMessage> received = new LinkedBlockingQueue<>();

    @Override
    public ProxyConsumerStatus onMessage(ProxyMessage msg) {
        received.add(msg);
        return ProxyConsumerStatus.CONSUME_SUCCESS;
    }

    public ProxyMessage next(int seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    /** Found by the program's @MqProxyConsumer scan. */
    @MqProxyConsumer(id = "redis-consumer", subject = "redis-${random.uuid}", tags = {"a"}, queueName = "redis-queue")
    public static class RedisJobConsumer extends CollectingConsumer {
    }
}
