/*
 * Publishes proxy messages over Redis pub/sub to channels named subject[tag], turning each message
 * into JSON with a per-thread Jackson ObjectMapper. Every send path first assigns a nanoTime-based
 * id when none is set and writes a 10-second marker key under that id. It then publishes on a
 * pooled connection that is closed in finally. Transactional sends run the caller's local
 * transaction before publishing and record its outcome in the CacheStore, which is also handed to
 * the check listener. setApplicationContext supplies the merged properties and the CacheStore, and
 * startup must run before any send, because it creates the pool and the transaction check
 * listener.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageException;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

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
    private final Logger logger = LoggerFactory.getLogger(getClass().getName());
    private final String subject;
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;
    /**
     * Assigned in setApplicationContext and passed to the check listener in startup, so the
     * context must be set before startup or the listener receives null.
     */
    private CacheStore cacheStore;

    private final ProxyMessageConfig messageConfig;

    private final Properties mergedProps = new Properties();

    /**
     * Null until startup and again after shutdown. startup uses it as its already-started test,
     * and sends made while it is null fail because getResource is called on null.
     */
    private JedisPool jedisPool;

    private RedisMqTransactionCheckListener redisMqTransactionCheckListener;

    public RedisMqMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping){
        subject = messageConfig.getSubject();
        this.typeTagsMapping = typeTagsMapping;
        this.messageConfig = messageConfig;

    }

    /**
     * MULTI/EXEC applies SET and EXPIRE together, so the marker key never exists without its
     * 10-second lifetime; this class never reads the key back.
     */
    private void setOneConsumer(Jedis jedis, ProxyMessage message){
        Transaction tx = jedis.multi();
        tx.set(message.getMessageId(), "1");
        tx.expire(message.getMessageId(), 10L);
        tx.exec();
    }

    @Override
    public ProxySendResult send(ProxyMessage message) {
        // Runs first so that the marker key, the published payload and the result all share the
        // same id.
        setMessageId(message);
        checkStatus(message, ProxyMessageType.SYNCHRONIZATION);
        Jedis jedis = null;
        try{
            jedis = jedisPool.getResource();

            setOneConsumer(jedis, message);
            // The whole ProxyMessage is serialized with its id included, so subscribers see the
            // assigned id. The receiver count returned by publish is not checked, so a message
            // with no subscribers still returns SEND_OK.
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));

            return this.makeSendSuccessResult(message);
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, including JSON serialization or a null pool, is wrapped in
            // ProxyMessageException after the stack trace is printed.
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }finally {
            if(jedis != null) {
                jedis.close();
            }
        }
    }

    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage message, final ProxyLocalTransactionExecuter localTransactionExecuter,
                                             final Object arg) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.TRANSACTION);
        // The result is built before the local transaction runs, so its SEND_OK status does not
        // depend on the transaction outcome.
        ProxySendResult proxySendResult = makeSendSuccessResult(message);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();

            // The marker key is written before the local transaction runs, so it exists even when
            // nothing is published afterwards.
            setOneConsumer(jedis, message);

            ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(message, arg);
            switch (transactionStatus) {
                // COMMIT publishes at once, and UNKNOW hands the message to the check listener;
                // any other status publishes nothing.
                case COMMIT:
                    jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
                    break;
                case UNKNOW:
                    redisMqTransactionCheckListener.addCheckList(message);
                    break;
                default:
                    break;
            }

            // The status returned by the local transaction is recorded for 600 seconds after every
            // non-throwing path.
            cacheStore.set(proxySendResult.getMsgId(), transactionStatus.toString(), 600);

            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg msgId={" + proxySendResult.getMsgId() + "}  topic=" + message.getSubject() + " tag=" +
                        message.getTag() + "  body={" + message.getContent() + "}  SendResult={" + proxySendResult.getStatus() + "}");
            }
        } catch (Exception e) {
            // On any exception, including one thrown by the local transaction, the cached status
            // is set to ROLLBACK for 600 seconds, overwriting any status already stored.
            cacheStore.set(message.getMessageId(), ProxyTransactionStatus.ROLLBACK.toString(), 600);
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }finally {
            if(jedis != null) {
                jedis.close();
            }
        }

        return proxySendResult;
    }

    private Message getMessage(ProxyMessage message) {
        try {
            Message sendMessage = new Message(message.getSubject(), message.getTag(), message.getContent().getBytes("UTF-8"));
            return sendMessage;
        }catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    @Override
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.ASYNCHRONOUS);
        Jedis jedis = null;
        try{
            jedis = jedisPool.getResource();

            setOneConsumer(jedis, message);
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));

            // A null callback is skipped on both the success and exception paths.
            if (sendCallback != null) {
                // onSuccess runs inside the try, so an exception thrown by the callback itself is
                // caught and passed to its own onException.
                sendCallback.onSuccess(makeSendSuccessResult(message));
            }

        } catch (Throwable e) {
            if (sendCallback != null) {
                sendCallback.onException(new ProxyExceptionContext(e));
            } else {
                throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
            }
        }finally {
            if(jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * 组装发送成功的对象
     * @param message
     * @return ProxySendResult
     */
    private ProxySendResult makeSendSuccessResult(ProxyMessage message){
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setStatus("SEND_OK");
        proxySendResult.setMsgId(message.getMessageId());
        return proxySendResult;
    }

    /**
     * Static so the consumer register builds identical names; subject orders with tag paid gives
     * orders[paid], and a null tag gives orders[null].
     */
    public static String getChannel(ProxyMessage message) {
        return message.getSubject() + "[" + message.getTag() + "]";
    }


    /**
     * 设置消息ID
     * @param message
     */
    private void setMessageId(ProxyMessage message) {
        // A caller-set id is kept; a null or empty id is replaced by System.nanoTime() as decimal
        // text, whose origin is arbitrary per JVM, so ids from different processes can collide.
        if(message.getMessageId() == null || "".equals(message.getMessageId())) {
            message.setMessageId(Long.toString(System.nanoTime()));
        }
    }



    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    /**
     * 单项发送
     * @param message
     */
    @Override
    public void sendOneway(ProxyMessage message) {
        setMessageId(message);
        checkStatus(message, ProxyMessageType.ONEWAY);
        Jedis jedis = null;
        try{
            jedis = jedisPool.getResource();

            setOneConsumer(jedis, message);
            jedis.publish(getChannel(message), objectMapperThreadLocal.get().writeValueAsString(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }finally {
            if(jedis != null) {
                jedis.close();
            }
        }
    }

    private final ThreadLocal<ObjectMapper> objectMapperThreadLocal = new ThreadLocal<ObjectMapper>(){
        @Override
        protected ObjectMapper initialValue(){

            return new ObjectMapper();
        }
    };

    @Override
    public void startup(){
        // A non-null pool means startup has already run, so repeat calls create no second pool or
        // listener.
        if(jedisPool != null){
            return;
        }

        GenericObjectPoolConfig redisConfig = new GenericObjectPoolConfig();
        URI redisUri = null;
        // A per-sender mq.redis.url takes precedence over the merged properties. The pool settings
        // match the consumer's: 3000 ms, user-info after its first colon as password, database 0.
        String redisCfgUrl = messageConfig.getProperties().getProperty("mq.redis.url", mergedProps.getProperty("mq.redis.url"));

        try {
            redisUri = new URI(redisCfgUrl);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("["+redisCfgUrl+"] parsed error", e);
        }
        String redisUserInfo = redisUri.getUserInfo();
        String redisPassword = redisUserInfo == null ? null : redisUserInfo.substring(redisUserInfo.indexOf(':') + 1);
        jedisPool = new JedisPool(redisConfig, redisUri.getHost(), redisUri.getPort(), 3000, redisPassword, 0);

        // The CacheStore is set before the listener's startup is called, so setApplicationContext
        // must already have run.
        redisMqTransactionCheckListener = new RedisMqTransactionCheckListener(jedisPool, this);
        redisMqTransactionCheckListener.setCacheStore(cacheStore);
        redisMqTransactionCheckListener.startup();

    }

    @Override
    public void shutdown(){
        // Requires a prior startup, since jedisPool and the listener are used without null checks.
        jedisPool.close();
        // The pool is closed before the check listener stops; nulling both lets a later startup
        // rebuild them.
        jedisPool = null;

        redisMqTransactionCheckListener.shtudown();
        redisMqTransactionCheckListener = null;

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException{

        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if(propsMapping != null) {
            for(Properties props: propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }

        // getBean needs exactly one CacheStore bean in the context.
        cacheStore = applicationContext.getBean(CacheStore.class);
    }


}
