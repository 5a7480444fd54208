/*
 * Adapts the proxy producer interface onto Aliyun ONS producers. Each ProxyMessage is converted to
 * an ONS Message with a UTF-8 body, then sent synchronously, asynchronously, one-way, or together
 * with a local transaction. Each ONS result is mapped back to a ProxySendResult. startup depends
 * on setApplicationContext having run first: it reads mergedProps for fallback settings and hands
 * cacheStore to the transaction checker listener. Transactional sends record the local outcome in
 * the CacheStore under the message id, and shutdown stops whichever producers startup created.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.aliyunmq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.OnExceptionContext;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendCallback;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.quanovio.plugin.uuid.mq.proxy.CacheStore;
import com.quanovio.plugin.uuid.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.uuid.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.uuid.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.uuid.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageException;
import com.quanovio.plugin.uuid.mq.proxy.status.ProxyTransactionStatus;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * 阿里云消息发送类
 */
public class AliyunMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    private boolean started;

    /**
     * Filled from every Properties bean in the context and used by startup only as the fallback
     * when the config's own properties lack a key.
     */
    private Properties mergedProps = new Properties();
    /**
     * 生产者
     */
    private Producer producer;
    /**
     * 事务生产者
     */
    private TransactionProducer transProductor;

    /**
     * Supplies per-config properties and, through a cast to DefaultProxyMessageConfig, the
     * producer id.
     */
    private ProxyMessageConfig messageConfig;
    /**
     * 主题
     */
    private final String subject;
    /**
     * 消息类型【同步，异步，单向，事务]消息
     */
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;
    /**
     * 事务监听器
     */
    private AliyunMqTransactionCheckerListener transactionCheckerListener;

    /**
     * Looked up in setApplicationContext, written after each transactional send, and given to the
     * checker listener in startup.
     */
    private CacheStore cacheStore;

    //构造函数
    public AliyunMqMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        // Only logs the expected keys; nothing checks that they are actually present.
        logger.info("[" + getClass().getName() + "] required properties[mq.producerId|mq.accessKey|mq.secretKey|mq.onsAddr|mq.sendMsgTimeoutMillis]");
        this.subject = messageConfig.getSubject();
        this.messageConfig = messageConfig;
        // startup reads only the keys of this map to decide which producers to create; the tag
        // sets are never read in this class.
        this.typeTagsMapping = typeTagsMapping;
    }

    /**
     * 同步发消息
     * @param message 消息实体
     * @return 发送结果
     */
    @Override
    public ProxySendResult send(ProxyMessage message) {
        checkStatus(message, ProxyMessageType.SYNCHRONIZATION);
        try {
            // Any failure here, including message conversion, is wrapped in a
            // ProxyMessageException that names the subject and tag.
            SendResult sendResult = producer.send(getMessage(message));
            ProxySendResult proxySendResult = getProxySendResult(sendResult);
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage proxyMessage, final ProxyLocalTransactionExecuter localTransactionExecuter, final Object arg) {
        checkStatus(proxyMessage, ProxyMessageType.TRANSACTION);
        Message message = getMessage(proxyMessage);
        // The single-element array lets the anonymous executer, which can capture only effectively
        // final locals, pass the local status back to this method after send returns.
        final ProxyTransactionStatus[] localStatus = new ProxyTransactionStatus[1];
        try {
            // ONS calls this adapter during send; the arg the adapter receives is the value ONS
            // passes through from the third argument below.
            SendResult sendResult = transProductor.send(message, new LocalTransactionExecuter() {
                public TransactionStatus execute(Message msg, Object arg) {
                    // The caller's executer is given the original ProxyMessage, not the converted
                    // ONS msg.
                    ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(proxyMessage, arg);
                    localStatus[0] = transactionStatus;
                    // 根据本地事务的执行状态返回事务状态，commit or rollback
                    if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                        return TransactionStatus.CommitTransaction;
                    } else if (transactionStatus == ProxyTransactionStatus.ROLLBACK) {
                        return TransactionStatus.RollbackTransaction;
                    } else if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                        return TransactionStatus.Unknow;
                    }
                    // A null status, or any value other than the three above, also maps to Unknow.
                    return TransactionStatus.Unknow;
                }
            }, arg);
            ProxySendResult proxySendResult = getProxySendResult(sendResult);

            // Reached only when send returned without throwing; stores the local transaction status
            // (COMMIT, ROLLBACK, otherwise UNKNOW) under the message id with an expiry of 600.
            ProxyTransactionStatus cachedStatus = (localStatus[0] == ProxyTransactionStatus.COMMIT || localStatus[0] == ProxyTransactionStatus.ROLLBACK) ? localStatus[0] : ProxyTransactionStatus.UNKNOW;
            cacheStore.set(message.getMsgID(), cachedStatus.toString(), 600);
            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg msgId={" + message.getMsgID() + "}  topic=" + proxyMessage.getSubject() + " tag=" + proxyMessage.getTag() + "  body={" + proxyMessage.getContent() + "}  SendResult={" + proxySendResult.getStatus() + "}");
            }
            return proxySendResult;
        } catch (Exception e) {
            // Any exception, whether from send, from the local executer, or from the cache write
            // above, records ROLLBACK for this message id and then rethrows the exception wrapped.
            cacheStore.set(message.getMsgID(), ProxyTransactionStatus.ROLLBACK.toString(), 600);
            throw new ProxyMessageException("send subject[" + proxyMessage.getSubject() + "] tag[" + proxyMessage.getTag() + "] error", e);
        }
    }

    /**
     * Copies only the ONS message id; the status is always the literal SEND_OK, whatever else the
     * ONS result holds.
     */
    private ProxySendResult getProxySendResult(SendResult sendResult) {
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(sendResult.getMessageId());
        proxySendResult.setStatus("SEND_OK");
        return proxySendResult;
    }


    /**
     * Topic comes from the subject and the body is the content as UTF-8 bytes; a null content
     * fails here with a NullPointerException.
     */
    private Message getMessage(ProxyMessage message) {
        try {
            Message sendMessage = new Message(message.getSubject(),
                    message.getTag(),
                    message.getContent().getBytes("UTF-8"));
            return sendMessage;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this wrap exists only to
            // satisfy the checked exception.
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    @Override
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        checkStatus(message, ProxyMessageType.ASYNCHRONOUS);
        try {
            // sendAsync returns without waiting; the adapter later forwards the ONS result or
            // exception to sendCallback, or drops it if sendCallback is null.
            producer.sendAsync(getMessage(message), new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    if (sendCallback != null) {
                        sendCallback.onSuccess(getProxySendResult(sendResult));
                    }
                }

                @Override
                public void onException(OnExceptionContext context) {
                    if (sendCallback != null) {
                        sendCallback.onException(new ProxyExceptionContext(context.getException()));
                    }
                }
            });
        } catch (Throwable e) {
            // Covers only errors thrown while submitting. These are rethrown when there is no
            // callback and reported through onException otherwise.
            if (sendCallback == null) {
                throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
            }
            sendCallback.onException(new ProxyExceptionContext(e));
        }
    }


    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        checkStatus(message, ProxyMessageType.ONEWAY);
        try {
            // No result is returned or reported, so only submission errors reach the caller.
            producer.sendOneway(getMessage(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public void startup() {
        Properties config = new Properties();
        Properties consumerProps =  messageConfig.getProperties();
        // The cast throws ClassCastException for any other ProxyMessageConfig implementation.
        config.put("ProducerId",((DefaultProxyMessageConfig)messageConfig).getId());
        // Each key prefers the config's own property and falls back to mergedProps. If both lack a
        // key, the value is null and Properties.put throws NullPointerException, because
        // Properties is a Hashtable.
        config.put("AccessKey", consumerProps.getProperty(MessageConfigUtils.Keys.Aliyun.ACCESS_KEY,mergedProps.getProperty(MessageConfigUtils.Keys.Aliyun.ACCESS_KEY)));
        config.put("SecretKey", consumerProps.getProperty(MessageConfigUtils.Keys.Aliyun.SECRET_KEY,mergedProps.getProperty(MessageConfigUtils.Keys.Aliyun.SECRET_KEY)));
        config.put("SendMsgTimeoutMillis", consumerProps.getProperty(MessageConfigUtils.Keys.Aliyun.SEND_MSG_TIMEOUT_MILLIS,mergedProps.getProperty(MessageConfigUtils.Keys.Aliyun.SEND_MSG_TIMEOUT_MILLIS)));
        logger.info("***********是否使用gid***********");
        // GID mode is the default. Only the exact string "false" for mq.supportGID in mergedProps
        // selects ONSAddr; an absent key or any other value puts the same address under
        // NAMESRV_ADDR instead. ProducerId stays set in both branches.
        if (mergedProps.containsKey("mq.supportGID") && mergedProps.getProperty("mq.supportGID").equals("false")) {
            logger.info("***********不使用gid***********");
            config.put("ProducerId",((DefaultProxyMessageConfig)messageConfig).getId());
            config.put("ONSAddr", consumerProps.getProperty(MessageConfigUtils.Keys.Aliyun.ONS_ADDR,mergedProps.getProperty(MessageConfigUtils.Keys.Aliyun.ONS_ADDR)));
        } else {
            logger.info("***********使用gid***********" + mergedProps.getProperty("mq.supportGID"));
            config.put("NAMESRV_ADDR", consumerProps.getProperty(MessageConfigUtils.Keys.Aliyun.ONS_ADDR,mergedProps.getProperty(MessageConfigUtils.Keys.Aliyun.ONS_ADDR)));
        }

        // The transaction producer exists only when TRANSACTION is a key. Its listener receives
        // cacheStore, which is null if setApplicationContext has not run.
        if (typeTagsMapping.containsKey(ProxyMessageType.TRANSACTION)) {
            //事务消息生产者： 一个应用只需要初始化一个生产者，即仅初始化一次。
            transactionCheckerListener = new AliyunMqTransactionCheckerListener();
            transactionCheckerListener.setCacheStore(cacheStore);
            transProductor = ONSFactory.createTransactionProducer(config, transactionCheckerListener);
        } else {
            transProductor = null;
        }

        // One common producer serves the SYNCHRONIZATION, ASYNCHRONOUS, ONEWAY and ORDERED types
        // and is created if any of them is a key. For example, a map holding only ONEWAY still
        // gets one, while a map holding only TRANSACTION leaves producer null.
        boolean createCommonProductor = false;

        if (typeTagsMapping.containsKey(ProxyMessageType.SYNCHRONIZATION)) {
            createCommonProductor = true;
        }

        if (!createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ASYNCHRONOUS)) {
            createCommonProductor = true;
        }
        if (!createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ONEWAY)) {
            createCommonProductor = true;
        }
        if (!createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ORDERED)) {
            createCommonProductor = true;
        }

        if (createCommonProductor) {
            producer = ONSFactory.createProducer(config);
        } else {
            producer = null;
        }
        // Both producers are started only after both have been created, so a creation failure
        // leaves neither started.
        if (producer != null) {
            producer.start();
        }
        if (transProductor != null) {
            transProductor.start();
        }
    }


    @Override
    public void shutdown() {
        // Each producer is null-checked because startup may leave either one null; before startup
        // both fields are still null, so shutdown then does nothing.
        if (producer != null) {
            producer.shutdown();
        }
        if (transProductor != null) {
            transProductor.shutdown();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring's mergePropertiesIntoMap puts each key into mergedProps, so when two beans share
        // a key, the bean merged later wins.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
        // getBean by type throws unless exactly one CacheStore bean exists, for example the
        // RedisCacheStore.
        cacheStore = applicationContext.getBean(CacheStore.class);
    }
}// class define end
