/*
 * Drives the autowired producer against a consumer bean that reads the Redis queue, so each test
 * sends a message and then blocks on consumer.next, with a limit in seconds, until the expected
 * content arrives. Transactional sends are checked through the cache entry stored under the
 * returned message id. The resend path is exercised by writing JSON messages under the configured
 * auto-resend prefix and invoking the timer by hand. The consumer bean is shared by every test, so
 * the content each next() returns depends on what earlier sends left on the queue.
 */
package com.quanovio.plugin.mq.proxy;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.proxy.CollectingConsumer.RedisJobConsumer;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sending and receiving (Redis, the configured strategy), transactions and the resend of parked messages through the
 * program's own producer and consumer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MqProxyTest {

    @Autowired
    @Qualifier("producer")
    private ProxyMessageProducer producer;

    @Autowired
    private RedisJobConsumer consumer;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private ApolloConfigVO apolloConfigVO;

    @Autowired
    private SendCacheTimer sendCacheTimer;

    @Autowired
    private MqRecordLog mqRecordLog;

    @Autowired
    private Set<ScheduledTaskHolder> scheduledTaskHolders;

    /**
     * Uses the consumer's own subject so every send lands where consumer.next reads, and tag "a"
     * so the first test can check that the tag survives the trip.
     */
    private ProxyMessage message(String content) {
        return new ProxyMessage(consumer.getSubject(), "a", content);
    }

    @Test
    void sendsAndReceivesThroughRedis() throws Exception {
        // Guards the premise of the test: the configured strategy must be the Redis queue,
        // otherwise the receive assertions would be checking another transport.
        assertEquals("redis-queue", consumer.getQueueName());
        ProxySendResult result = producer.send(message("sync"));
        assertEquals("SEND_OK", result.getStatus());
        ProxyMessage got = consumer.next(10);
        assertEquals("sync", got.getContent());
        // The id returned by the synchronous send must equal the id the consumer sees, which ties
        // the send result to the delivered message.
        assertEquals(result.getMsgId(), got.getMessageId());
        assertEquals("a", got.getTag());

        // The callback completes this future from whichever thread the producer uses, and get with
        // a 10 second limit turns a lost callback into a TimeoutException rather than a hang.
        CompletableFuture<ProxySendResult> callback = new CompletableFuture<>();
        producer.send(message("async"), new ProxySendCallback() {
            public void onSuccess(ProxySendResult sendResult) {
                callback.complete(sendResult);
            }

            public void onException(ProxyExceptionContext context) {
                callback.completeExceptionally(context.getError());
            }
        });
        assertEquals("SEND_OK", callback.get(10, TimeUnit.SECONDS).getStatus());
        assertEquals("async", consumer.next(10).getContent());

        producer.sendOneway(message("oneway"));
        assertEquals("oneway", consumer.next(10).getContent());
    }

    @Test
    void sendWithoutCallbackIsNoFailure() throws Exception {
        // The cast selects the callback overload of send; an explicitly null callback must still
        // deliver the message.
        producer.send(message("no callback"), (ProxySendCallback) null);
        assertEquals("no callback", consumer.next(10).getContent());
    }

    @Test
    void transactionsCommitRollBackOrWaitForTheCheck() throws Exception {
        // A ROLLBACK send is not read from the queue here; the evidence is the status string
        // stored in the cache under the message id.
        ProxySendResult rolledBack = producer.sendInTransaction(message("rolled back"), (msg, arg) -> ProxyTransactionStatus.ROLLBACK, null);
        assertEquals("ROLLBACK", cacheClient.get(rolledBack.getMsgId()));
        producer.sendInTransaction(message("committed"), (msg, arg) -> ProxyTransactionStatus.COMMIT, null);
        assertEquals("committed", consumer.next(10).getContent());

        // UNKNOW parks the message in QUEUE-1 with UNKNOW in the cache; once COMMIT is in the cache the checker
        // (every 10 s) sends it
        ProxySendResult unknown = producer.sendInTransaction(message("checked"), (msg, arg) -> ProxyTransactionStatus.UNKNOW, "x");
        assertEquals("UNKNOW", cacheClient.get(unknown.getMsgId()));
        // The checker reads this COMMIT entry (600 second lifetime); the 25 second wait on next
        // leaves room for more than two of the 10 second check runs.
        cacheClient.set(unknown.getMsgId(), "COMMIT", 600);
        assertEquals("checked", consumer.next(25).getContent());
    }

    @Test
    void scheduledResendSendsParkedMessagesAndRemovesThem() throws Exception {
        // Confirms that timerToNow is registered as a scheduled task, matched by the end of the
        // task's description, before the test calls it by hand.
        assertTrue(scheduledTaskHolders.stream().flatMap(h -> h.getScheduledTasks().stream())
                .anyMatch(t -> t.getTask().toString().endsWith("SendCacheTimer.timerToNow")));
        ProxyMessage again = message("resent");
        again.setMessageId(UUID.randomUUID().toString());
        again.setFailNum(1);
        ProxyMessage last = message("last try");
        last.setMessageId(UUID.randomUUID().toString());
        // failNum 1 and 4 cover an ordinary retry and the last try; one timer run is expected to
        // deliver both and to remove both cache keys.
        last.setFailNum(4);
        String prefix = apolloConfigVO.getAutoResend();
        cacheClient.set(prefix + again.getMessageId(), JSON.toJSONString(again));
        cacheClient.set(prefix + last.getMessageId(), JSON.toJSONString(last));

        // Called directly so the outcome does not depend on when the schedule fires.
        sendCacheTimer.timerToNow();

        assertNotNull(consumer.next(10));
        assertNotNull(consumer.next(10));
        assertNull(cacheClient.get(prefix + again.getMessageId()));
        assertNull(cacheClient.get(prefix + last.getMessageId()));
    }

    @Test
    void failedSendsAreParkedWithTheirFailureCountUpToFour() {
        ProxyMessage failed = message("failed");
        failed.setMessageId(UUID.randomUUID().toString());
        failed.setStatus(1);
        failed.setFailNum(3);
        String key = apolloConfigVO.getAutoResend() + failed.getMessageId();
        mqRecordLog.addMqRecord(failed);
        // Recording a failed message (status 1) with failNum 3 parks it under the auto-resend
        // prefix with the count raised to 4. After that key is deleted, recording the same object
        // again must park nothing, which is the upper limit the test name refers to.
        assertEquals(4, JSON.parseObject((String) cacheClient.get(key), ProxyMessage.class).getFailNum());
        cacheClient.delete(key);
        mqRecordLog.addMqRecord(failed);
        assertNull(cacheClient.get(key));
    }
}
