/*
 * Runs a Redis-backed recheck of transactional messages. addCheckList serializes a message to JSON
 * and puts it on QUEUE-1, and startup schedules one timer task for each of QUEUE-1 to QUEUE-16.
 * Each task pops up to 1000 messages and asks ProxyMqTransactionChecker for their state. Committed
 * messages go to RedisMqMessageSender, and undecided ones move to the next queue, which is polled
 * less often. startup must run before addCheckList, because startup sets the name of the first
 * queue.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ext.ProxyMqTransactionChecker;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisMqTransactionCheckListener implements RedisTransactionListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Answers the state lookup for each popped message. It receives the CacheStore passed to
     * setCacheStore.
     */
    private ProxyMqTransactionChecker mqTransactionChecker = new ProxyMqTransactionChecker();

    private final JedisPool jedisPool;

    private String defaultQueue;

    /**
     * java.util.Timer runs all scheduled tasks on one background thread, so the 16 queue tasks
     * never run at the same time.
     */
    private Timer timer = new Timer();

    private final RedisMqMessageSender messageSender;

    /**
     * Each thread, such as the timer thread or a caller of addCheckList, builds its own
     * ObjectMapper on first use.
     */
    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return new ObjectMapper();
        }
    };

    class QueueCheckTask extends TimerTask {

        private final JedisPool jedisPool;

        private final String checkQueue;

        private final String nextQueue;

        QueueCheckTask(JedisPool jedisPool, String checkQueue, String nextQueue) {
            this.jedisPool = jedisPool;
            this.checkQueue = checkQueue;
            this.nextQueue = nextQueue;
        }

        @Override
        public void run() {
            // Pops at most 1000 messages per run. The loop stops early when the queue is empty or
            // Redis fails, and the rest wait for the next run.
            for (int i = 0; i < 1000; i++) {
                ProxyMessage message;
                try {
                    message = popCheckList(checkQueue);
                } catch (Exception e) {
                    logger.error("pop QUEUE[" + checkQueue + "] error", e);
                    break;
                }
                if (message == null) {
                    break;
                }

                try {
                    ProxyTransactionStatus transactionStatus = checkLocalTransactionState(message);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Check[" + message + "] status[" + transactionStatus + "]");
                    }
                    // UNKNOW moves the message one queue on. On QUEUE-16 nextQueue is null, so the
                    // message is logged and dropped. For ROLLBACK or any other status the message
                    // is neither sent nor requeued.
                    if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                        if (nextQueue != null) {
                            pushCheckList(nextQueue, message);
                        } else {
                            logger.error("max check reached for message[" + message + "]");
                        }
                    } else if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                        messageSender.send(message);
                    }

                } catch (Throwable e) {
                    // A failed check or a failed send is retried the same way as UNKNOW. If that
                    // push also fails, the message is only logged.
                    if (nextQueue != null) {
                        try {
                            pushCheckList(nextQueue, message);
                        } catch (Exception pushError) {
                            logger.error("push [" + message + "] to QUEUE[" + nextQueue + "] error", pushError);
                        }
                    } else {
                        logger.error("max check reached for message[" + message + "]");
                    }
                }
            }
        }
    }

    public void startup() {
        int period = 10000;
        int maxQueue = 16;
        for (int i = 1; i <= maxQueue; i++) {
            String checkQueue = "QUEUE-" + i;
            if (i == 1) {
                defaultQueue = checkQueue;
            }
            // Each task first runs after 10 s and then every 10 s × i. For example, QUEUE-1 runs
            // every 10 s, QUEUE-2 every 20 s and QUEUE-16 every 160 s, so each recheck of an
            // undecided message waits longer than the one before.
            timer.schedule(new QueueCheckTask(jedisPool, checkQueue, (i == maxQueue ? null : ("QUEUE-" + (i + 1)))),
                    period, period * i);
        }
    }

    public void shtudown() {
        timer.cancel();
    }

    public RedisMqTransactionCheckListener(JedisPool jedisPool, RedisMqMessageSender messageSender) {
        this.jedisPool = jedisPool;
        this.messageSender = messageSender;
    }

    public void addCheckList(ProxyMessage message) {
        pushCheckList(defaultQueue, message);
    }

    public void pushCheckList(String checkQueue, ProxyMessage message) {
        Jedis jedis = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("push [" + message + "] to QUEUE[" + checkQueue + "]");
            }
            jedis = jedisPool.getResource();
            // lpush and lpop both work on the head of the list, so the newest message in a queue
            // is popped first. Any Redis or JSON failure becomes an IllegalArgumentException, and
            // close returns the connection to the pool.
            jedis.lpush(checkQueue, new String[]{objectMapperThreadLocal.get().writeValueAsString(message)});
        } catch (Exception e) {
            throw new IllegalArgumentException("add check queue[" + checkQueue + "] error", e);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    public ProxyMessage popCheckList(String checkQueue) {
        Jedis jedis = null;
        ProxyMessage message = null;
        try {
            jedis = jedisPool.getResource();
            // lpop returns null for an empty or absent key. The method then returns null, which
            // ends the caller's loop.
            String value = jedis.lpop(checkQueue);
            if (value != null) {
                message = objectMapperThreadLocal.get().readValue(value, ProxyMessage.class);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("add check queue[" + checkQueue + "] error", e);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
        return message;
    }

    @Override
    public ProxyTransactionStatus checkLocalTransactionState(ProxyMessage msg) {
        // The second argument to check is always null here.
        return mqTransactionChecker.check(msg.getMessageId(), null, msg.getSubject(), msg.getTag());
    }

    public void setCacheStore(CacheStore cacheStore) {
        this.mqTransactionChecker.setCacheStore(cacheStore);
    }
}
