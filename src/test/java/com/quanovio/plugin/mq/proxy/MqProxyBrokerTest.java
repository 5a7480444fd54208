/*
 * Integration tests that send through the program's proxy producer and receive through its
 * consumer register on live brokers. Each test builds a child Spring context over the booted
 * application, registers one strategy's config, optionally a producer factory bean, the
 * ProxyMessageRegister and optionally a CollectingConsumer, and refresh starts them through their
 * startup methods. Try-with-resources closes the child, which runs the shutdown methods, so each
 * test's clients stop before the next starts. RocketMQ topics are created beforehand under random
 * subjects and group ids, so runs sharing the brokers don't meet. Two tests need no broker
 * traffic: one with the proxy disabled and one for the licence check.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.impl.MQUtils;
import com.quanovio.plugin.mq.proxy.impl.ProxyMessageRegister;
import com.quanovio.plugin.mq.proxy.impl.ProxyProducerFactoryBean;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Sending and receiving (RocketMQ, ONS, mq.enable=false), transactions on RocketMQ, the SofaMQ and TongLinkQ sends: the
 * program's producer and consumer register, each in a small context of one strategy on top of the program's (RabbitMQ:
 * MqProxyRabbitMqTest).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MqProxyBrokerTest {

    /**
     * The booted application is the parent of every child context, so beans not registered in a
     * child, such as the CacheStore, resolve from here.
     */
    @Autowired
    private ApplicationContext app;

    /** A context with the producer and consumer register of one strategy, as the program's registrar makes them. */
    private GenericApplicationContext strategy(String strategy, String enable, CollectingConsumer consumer, boolean producer) {
        // With the application as parent, lookups that miss the child fall back to the program's
        // beans.
        GenericApplicationContext ctx = new GenericApplicationContext(app);
        ApolloConfigVO vo = new ApolloConfigVO();
        vo.setStrategy(strategy);
        vo.setEnable(enable);
        ctx.registerBean(ApolloConfigVO.class, () -> vo);
        // Reuses the program's mqProperties under the same bean name inside the child.
        ctx.registerBean("mqProperties", Properties.class, () -> app.getBean("mqProperties", Properties.class));
        if (producer) {
            DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
            // A random 8-character suffix gives each producer its own group id.
            config.setId("GID_h10_producer_" + UUID.randomUUID().toString().substring(0, 8));
            ctx.registerBean("producer", ProxyProducerFactoryBean.class, bd -> {
                bd.getPropertyValues().add("messageConfig", config);
                // Spring calls startup after properties are set and shutdown when the child
                // closes; getBean("producer") then returns what the factory bean produces, not the
                // factory itself.
                bd.setInitMethodName("startup");
                bd.setDestroyMethodName("shutdown");
            });
        }
        ctx.registerBean(ProxyMessageRegister.class, bd -> {
            bd.getPropertyValues().add("strategy", strategy).add("enable", enable);
            bd.setInitMethodName("startup");
            bd.setDestroyMethodName("shutdown");
        });
        if (consumer != null) {
            // Registers the caller's instance, so the test polls the same queue the messages
            // arrive in.
            ctx.registerBean(CollectingConsumer.class, () -> consumer);
        }
        // Nothing starts until refresh; from here the producer and register are running.
        ctx.refresh();
        return ctx;
    }

    /** A RocketMQ topic made before the consumer subscribes. */
    private String topic(String strategy) throws Exception {
        // For the transaction test the subject looks like "h10_tx_" followed by the first 8 hex
        // characters of a random UUID.
        String subject = "h10_" + strategy + "_" + UUID.randomUUID().toString().substring(0, 8);
        DefaultMQProducer admin = new DefaultMQProducer("h10_admin");
        admin.setNamesrvAddr("127.0.0.1:9876");
        // A random instance name keeps this admin client apart from the producers already running
        // in the same JVM.
        admin.setInstanceName(UUID.randomUUID().toString());
        admin.start();
        // Creates the subject with 4 queues, then the admin client is shut down as it is needed
        // only for this.
        admin.createTopic("TBW102", subject, 4);
        admin.shutdown();
        return subject;
    }

    private CollectingConsumer consumer(String subject) {
        CollectingConsumer consumer = new CollectingConsumer();
        consumer.setId("GID_h10_consumer_" + UUID.randomUUID().toString().substring(0, 8));
        consumer.setSubject(subject);
        consumer.setTags(new String[]{"a"});
        return consumer;
    }

    private void sendsAndReceives(String strategy) throws Exception {
        String subject = topic(strategy);
        CollectingConsumer consumer = consumer(subject);
        try (GenericApplicationContext ctx = strategy(strategy, "true", consumer, true)) {
            ProxyMessageProducer producer = ctx.getBean("producer", ProxyMessageProducer.class);
            // The synchronous send returns a result whose message id is later matched against the
            // received message.
            ProxySendResult result = producer.send(new ProxyMessage(subject, "a", "sync"));
            assertEquals("SEND_OK", result.getStatus());
            // The cast picks the overload with a callback; passing null means the async send
            // reports its result to no one.
            producer.send(new ProxyMessage(subject, "a", "async"), (ProxySendCallback) null);
            producer.sendOneway(new ProxyMessage(subject, "a", "oneway"));
            producer.send(new ProxyMessage(subject, "b", "other tag"));
            // Arrival order isn't fixed, so the three messages are keyed by content; each poll
            // waits up to 60 seconds and a timeout leaves a null that fails the test.
            java.util.Map<String, ProxyMessage> got = new java.util.HashMap<>();
            for (int i = 0; i < 3; i++) {
                ProxyMessage msg = consumer.next(60);
                got.put(msg.getContent(), msg);
            }
            assertEquals(result.getMsgId(), got.get("sync").getMessageId());
            assertEquals(subject, got.get("oneway").getSubject());
            assertEquals("a", got.get("async").getTag());
            // The consumer subscribes to tag "a" only, so the message tagged "b" must not show up
            // within 2 seconds.
            assertNull(consumer.next(2));
        }
    }

    @Test
    void sendsAndReceivesThroughRocketMq() throws Exception {
        sendsAndReceives(Strategy.ROCKET_MQ);
    }

    @Test
    void sendsAndReceivesThroughOns() throws Exception {
        sendsAndReceives(Strategy.ALIYUN_MQ);
    }

    @Test
    void rocketMqTransactionsFollowTheExecuterAndTheCheck() throws Exception {
        String subject = topic("tx");
        CollectingConsumer consumer = consumer(subject);
        try (GenericApplicationContext ctx = strategy(Strategy.ROCKET_MQ, "true", consumer, true)) {
            ProxyMessageProducer producer = ctx.getBean("producer", ProxyMessageProducer.class);
            // The executer decides each message: the rolled back one is never delivered, so the
            // first message received must be the committed one.
            producer.sendInTransaction(new ProxyMessage(subject, "a", "rolled back"), (m, arg) -> ProxyTransactionStatus.ROLLBACK, null);
            producer.sendInTransaction(new ProxyMessage(subject, "a", "committed"), (m, arg) -> ProxyTransactionStatus.COMMIT, null);
            assertEquals("committed", consumer.next(60).getContent());
            // UNKNOW: nothing is cached; the broker asks back and, once COMMIT is in the cache, the checker answers COMMIT
            ProxySendResult unknown = producer.sendInTransaction(new ProxyMessage(subject, "a", "checked"), (m, arg) -> ProxyTransactionStatus.UNKNOW, null);
            CacheStore cacheStore = ctx.getBean(CacheStore.class);
            // An UNKNOW answer leaves the cache empty under the message id.
            assertNull(cacheStore.get(unknown.getMsgId()));
            // Storing COMMIT under the message id is what the broker's later check reads; the
            // message arrives only after that check, within the 60-second poll.
            cacheStore.set(unknown.getMsgId(), ProxyTransactionStatus.COMMIT.toString(), 600);
            assertEquals("checked", consumer.next(60).getContent());
        }
    }

    @Test
    void disabledProxySendsNothing() {
        // Proxy disabled on the Redis strategy, with a producer but no consumer.
        try (GenericApplicationContext ctx = strategy(Strategy.REDIS_MQ, "false", null, true)) {
            ProxySendResult result = ctx.getBean("producer", ProxyMessageProducer.class).send(new ProxyMessage("s", "a", "x"));
            // With the proxy disabled the send returns SEND_FAIL instead of reaching a broker.
            assertEquals("SEND_FAIL", result.getStatus());
        }
    }

    @Test
    void sofaMqAndTongLinkQSendsAreRefusedByTheLicenceCheck() {
        for (String strategy : new String[]{Strategy.SOFA_MQ, Strategy.TONG_LKQ}) {
            DefaultProxyMessageConfig config = new DefaultProxyMessageConfig();
            // Producers are built directly from the strategy mapping, outside any context, with an
            // empty config map.
            ProxyMessageProducerEx sender = MQUtils.getExtInfoMapping().get(strategy).newProducer(config, Collections.emptyMap());
            ((org.springframework.context.ApplicationContextAware) sender).setApplicationContext(app);
            // The context is set before send, so the send gets as far as the licence check, which
            // throws this business exception.
            ZTBusinessException e = assertThrows(ZTBusinessException.class, () -> sender.send(new ProxyMessage("s", "a", "x")));
            // The message is compared exactly, so any change to its text breaks this test.
            assertEquals("证书已过期或已损坏，请联系管理员", e.getMessage());
        }
    }
}
