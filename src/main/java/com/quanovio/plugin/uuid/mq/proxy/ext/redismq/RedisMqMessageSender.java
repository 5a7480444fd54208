/*
 * Publishes ProxyMessages to Redis pub/sub as JSON on channels named subject[tag]. Every send
 * first assigns an id if one is missing, then, in one MULTI/EXEC, stores that id as a key with a
 * 10 second expiry before publishing. The transactional send runs the caller's local transaction,
 * then publishes the message, drops it, or hands it to a check listener depending on the outcome,
 * and records that outcome in the shared CacheStore for 600 seconds. startup creates the pool and
 * starts the listener, shutdown closes both, and sends need startup first because they borrow from
 * the pool.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.uuid.mq.proxy.CacheStore;
import com.quanovio.plugin.uuid.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.uuid.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageException;
import com.quanovio.plugin.uuid.mq.proxy.status.ProxyTransactionStatus;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Transaction;

public class RedisMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

    private final String subject;

    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;

    /**
     * Looked up from the Spring context in setApplicationContext; sendInTransaction writes each
     * transaction outcome here.
     */
    private CacheStore cacheStore;

    private final ProxyMessageConfig messageConfig;

    private final Properties mergedProps = new Properties();
    /**
     * Null until startup and again after shutdown; startup also uses it to test whether it already
     * ran.
     */
    private JedisPool jedisPool;
    private RedisMqTransactionCheckListener redisMqTransactionCheckListener;

    public RedisMqMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        this.subject = messageConfig.getSubject();
        this.typeTagsMapping = typeTagsMapping;
        this.messageConfig = messageConfig;
    }

    /**
     * MULTI queues both commands and EXEC runs them together, so the key never exists without its
     * 10 second expiry. The key is the bare message id, so equal ids share one key.
     */
    private void setOneConsumer(Jedis jedis,ProxyMessage message){
        Transaction tx = jedis.multi();
        tx.set(message.getMessageId(), "1");
        tx.expire(message.getMessageId(), 10);
        tx.exec();
    }
    @Override
    public ProxySendResult send(ProxyMessage message) {
        // The id must exist before setOneConsumer uses it as a key.
        setMessageId(message);
        checkStatus(message, ProxyMessageType.SYNCHRONIZATION);
        ProxySendResult proxySendResult;
        Jedis jedis = null;
        try {
            // If startup has not run, this throws NullPointerException, which the catch below
            // wraps.
            jedis = jedisPool.getResource();
            setOneConsumer(jedis, message);
            // The whole ProxyMessage is serialized, so the id assigned above travels with the
            // payload.
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
            proxySendResult = makeSendSuccessResult(message);
        } catch (Exception e) {
            // Any failure, including serialization, surfaces as ProxyMessageException carrying the
            // subject and tag.
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error",
                    e);
        } finally {
            if (jedis != null) {
                // close hands a pooled connection back to the pool.
                jedis.close();
            }
        }
        return proxySendResult;
    }

    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage message,
                                             final ProxyLocalTransactionExecuter localTransactionExecuter, final Object arg) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.TRANSACTION);
        // Built before the transaction runs, so the result reads SEND_OK even for ROLLBACK or
        // UNKNOW outcomes.
        ProxySendResult proxySendResult = makeSendSuccessResult(message);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            setOneConsumer(jedis, message);
            // The key is written before the local transaction runs, and publishing waits for its
            // outcome.
            ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(message, arg);
            // A null status makes the switch throw NullPointerException, which the catch turns
            // into a recorded ROLLBACK.
            switch (transactionStatus) {
                case COMMIT:
                    jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
                    break;
                case ROLLBACK:
                    break;
                case UNKNOW:
                    // Undecided messages go to the check listener instead of being published now.
                    redisMqTransactionCheckListener.addCheckList(message);
                    break;
            }
            // The outcome is stored under the message id for 600 seconds, for example "COMMIT".
            cacheStore.set(proxySendResult.getMsgId(), transactionStatus.toString(), 600);
            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg msgId={" + proxySendResult.getMsgId() + "}  topic=" + message.getSubject() + " tag="
                        + message.getTag() + "  body={" + message.getContent() + "}  SendResult={" + proxySendResult.getStatus() + "}");
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the local transaction, is recorded as ROLLBACK
            // before being rethrown wrapped.
            cacheStore.set(message.getMessageId(), ProxyTransactionStatus.ROLLBACK.toString(), 600);
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error",
                    e);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
        return proxySendResult;
    }

    /**
     * Builds a RocketMQ Message from the subject, tag and UTF-8 content bytes; null content throws
     * NullPointerException.
     */
    private Message getMessage(ProxyMessage message) {
        try {
            Message sendMessage = new Message(message.getSubject(), message.getTag(), message.getContent().getBytes("UTF-8"));
            return sendMessage;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    @Override
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.ASYNCHRONOUS);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            setOneConsumer(jedis, message);
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
            // onSuccess runs inside the try, so an exception thrown by the callback itself also
            // reaches onException. A null callback is skipped on both the success and exception paths.
            if (sendCallback != null) {
                sendCallback.onSuccess(makeSendSuccessResult(message));
            }
        } catch (Throwable e) {
            // With a callback, errors go to onException and the method returns normally; without
            // one, they are thrown wrapped.
            if (sendCallback != null) {
                sendCallback.onException(new ProxyExceptionContext(e));
            } else {
                throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error",
                        e);
            }
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * Callers run setMessageId first, so the id copied here is never null or empty.
     */
    private ProxySendResult makeSendSuccessResult(ProxyMessage message) {
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setStatus("SEND_OK");
        proxySendResult.setMsgId(message.getMessageId());
        return proxySendResult;
    }

    public static String getChannel(ProxyMessage message) {
        // The consumer registrar uses the same format: subject "order" and tag "paid" give
        // "order[paid]", and a null tag gives "order[null]".
        return message.getSubject() + "[" + message.getTag() + "]";
    }

    private void setMessageId(ProxyMessage message) {
        if (message.getMessageId() == null || "".equals(message.getMessageId())) {
            // An empty id counts as missing. The replacement is System.nanoTime() as a decimal
            // string, so 84213379012 becomes "84213379012".
            message.setMessageId(Long.toString(System.nanoTime()));
        }
    }

    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.ONEWAY);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            setOneConsumer(jedis, message);
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error",
                    e);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    @Override
    public void startup() {
        // A non-null pool means startup already ran, so repeated calls do nothing.
        if (jedisPool != null) return;
        GenericObjectPoolConfig redisConfig = new GenericObjectPoolConfig();
        URI redisUri = null;
        String redisCfgUrl =
                messageConfig.getProperties().getProperty("mq.redis.url", mergedProps.getProperty("mq.redis.url"));
        try {
            redisUri = new URI(redisCfgUrl);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("[" + redisCfgUrl + "] parsed error", e);
        }
        String userInfo = redisUri.getUserInfo();
        // The password is everything after the first colon of the user info; without a colon, the
        // whole user info is used.
        String password = userInfo == null ? null : userInfo.substring(userInfo.indexOf(':') + 1);
        jedisPool = new JedisPool(redisConfig, redisUri.getHost(), redisUri.getPort(), 3000, password, 0);
        // The listener shares this pool and sender, and receives UNKNOW transactions from
        // sendInTransaction.
        redisMqTransactionCheckListener = new RedisMqTransactionCheckListener(jedisPool, this);
        redisMqTransactionCheckListener.startup();
    }

    @Override
    public void shutdown() {
        // There is no null check, so calling shutdown before startup, or twice, throws
        // NullPointerException.
        jedisPool.close();
        jedisPool = null;
        redisMqTransactionCheckListener.shtudown();
        redisMqTransactionCheckListener = null;
    }

    /**
     * Each sending thread gets its own ObjectMapper, created on its first use.
     */
    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return new ObjectMapper();
        }
    };

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Later beans override equal keys. getBean throws if the context has no single CacheStore
        // bean.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
        cacheStore = applicationContext.getBean(CacheStore.class);
    }
}
