/*
 * Sends proxy messages through the ONS client library for synchronous, asynchronous, one-way and
 * transactional delivery. startup builds the client configuration from the message config's
 * properties, falling back to the merged Spring Properties beans. It then creates and starts only
 * the producers that the mapped message types need: a plain producer for ordinary types and a
 * transaction producer for TRANSACTION. Each send converts the ProxyMessage to a UTF-8 message and
 * wraps its result or failure in proxy types. setApplicationContext must run before startup so
 * that the CacheStore and the merged properties are in place.
 */
package com.quanovio.plugin.mq.proxy.ext.aliyunmq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.OnExceptionContext;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendCallback;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

public class AliyunMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    private boolean started;

    /**
     * Every Properties bean merged into one; it is the fallback for keys missing from the message
     * config.
     */
    private Properties mergedProps = new Properties();

    /**
     * Created only when a non-transactional message type is mapped; otherwise it stays null.
     */
    private Producer producer;

    /**
     * Created only when TRANSACTION is mapped; otherwise it stays null.
     */
    private TransactionProducer transProductor;

    private ProxyMessageConfig messageConfig;

    private final String subject;

    /**
     * Only the keys are read here: startup checks which message types are present to decide which
     * producers to build.
     */
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;

    private AliyunMqTransactionCheckerListener transactionCheckerListener;

    private CacheStore cacheStore;

    public AliyunMqMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        logger.info("[" + getClass().getName()
                + "] required properties[mq.producerId|mq.accessKey|mq.secretKey|mq.onsAddr|mq.sendMsgTimeoutMillis]");
        this.subject = messageConfig.getSubject();
        this.messageConfig = messageConfig;
        this.typeTagsMapping = typeTagsMapping;
    }



    @Override
    public ProxySendResult send(ProxyMessage message) {
        // Blocks until the broker replies. Any failure, including a null producer when no ordinary
        // type was mapped, is rethrown as ProxyMessageException.
        checkStatus(message, ProxyMessageType.SYNCHRONIZATION);
        try {
            SendResult sendResult = this.producer.send(getMessage(message));
            ProxySendResult proxySendResult = getProxySendResult(sendResult);
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException(
                    "send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage proxyMessage, final ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
        checkStatus(proxyMessage, ProxyMessageType.TRANSACTION);
        Message message = getMessage(proxyMessage);
        // A one-element array lets the anonymous executer pass the local status back to this
        // method, because captured locals must be effectively final.
        final ProxyTransactionStatus[] localStatus = new ProxyTransactionStatus[1];
        try {
            SendResult sendResult = transProductor.send(message, new LocalTransactionExecuter() {
                @Override
                public TransactionStatus execute(Message msg, Object arg) {
                    // COMMIT and ROLLBACK map to the broker's commit and rollback. UNKNOW and any
                    // other value, including null, become Unknow, which leaves the outcome
                    // undecided.
                    ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(proxyMessage, arg);
                    localStatus[0] = transactionStatus;
                    if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                        return TransactionStatus.CommitTransaction;
                    } else if (transactionStatus == ProxyTransactionStatus.ROLLBACK) {
                        return TransactionStatus.RollbackTransaction;
                    } else if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                        return TransactionStatus.Unknow;
                    }
                    return TransactionStatus.Unknow;
                }
            }, arg);
            ProxySendResult proxySendResult = getProxySendResult(sendResult);
            // Caches a committed or rolled-back outcome under the message ID for 600 seconds.
            // startup() hands this same store to the transaction checker listener.
            if (localStatus[0] == ProxyTransactionStatus.COMMIT || localStatus[0] == ProxyTransactionStatus.ROLLBACK) {
                cacheStore.set(message.getMsgID(), localStatus[0].toString(), 600);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg msgId={" + message.getMsgID() + "}  topic=" + proxyMessage.getSubject()
                    + " tag=" + proxyMessage.getTag() + "  body={" + proxyMessage.getContent() + "}  SendResult={"
                    + proxySendResult.getStatus() + "}");
            }
            return proxySendResult;
        } catch (Exception e) {
            // Before rethrowing, any failure during the send is cached as ROLLBACK under the
            // message ID for 600 seconds.
            cacheStore.set(message.getMsgID(), ProxyTransactionStatus.ROLLBACK.toString(), 600);
            throw new ProxyMessageException(
                    "send subject[" + proxyMessage.getSubject() + "] tag[" + proxyMessage.getTag() + "] error", e);
        }
    }
    /**
     * Always reports SEND_OK; only the message ID comes from the broker's result.
     */
    private ProxySendResult getProxySendResult(SendResult  sendResult){
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(sendResult.getMessageId());
        proxySendResult.setStatus("SEND_OK");
        return proxySendResult;
    }

    /**
     * The subject becomes the topic, the tag stays the tag, and the content is encoded as UTF-8
     * bytes. A null content throws NullPointerException, and UTF-8 is always available, so the
     * catch is not reached in practice.
     */
    private Message  getMessage(ProxyMessage message){
        try {
            Message sendMessage = new Message(message.getSubject(), message.getTag(), message.getContent().getBytes("UTF-8"));
            return  sendMessage;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    @Override
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        // The callback may be null. In that case broker results are dropped, and a failure raised
        // while submitting is thrown as ProxyMessageException instead of being passed to the
        // callback.
        checkStatus(message, ProxyMessageType.ASYNCHRONOUS);
        try {
            producer.sendAsync(getMessage(message), new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    if(sendCallback!=null){
                        sendCallback.onSuccess(getProxySendResult(sendResult));
                    }
                }

                @Override
                public void onException(OnExceptionContext context) {
                    if(sendCallback!=null){
                        sendCallback.onException(new ProxyExceptionContext(context.getException()));
                    }
                }
            });
        } catch (Throwable e) {
            if (sendCallback == null) {
                throw new ProxyMessageException(
                        "send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
            } else {
                sendCallback.onException(new ProxyExceptionContext(e));
            }
        }
    }
    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        // No result is returned; only failures raised while handing the message to the producer
        // reach the caller.
        checkStatus(message, ProxyMessageType.ONEWAY);
        try {
            this.producer.sendOneway(getMessage(message));
        } catch (Throwable e) {
            throw new ProxyMessageException(
                    "send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public void startup() {
        Properties config = new Properties();
        Properties configProps = messageConfig.getProperties();
        // Casts to DefaultProxyMessageConfig to get the producer ID, so any other
        // ProxyMessageConfig implementation fails here with ClassCastException.
        config.put("ProducerId", ((DefaultProxyMessageConfig)messageConfig).getId());
        // Each key is taken from the message config first, then from the merged Spring properties.
        // A key absent from both puts a null value, which Properties rejects with
        // NullPointerException.
        config.put("AccessKey", configProps.getProperty("mq.accessKey", mergedProps.getProperty("mq.accessKey")));
        config.put("SecretKey", configProps.getProperty("mq.secretKey", mergedProps.getProperty("mq.secretKey")));
        config.put("SendMsgTimeoutMillis", configProps.getProperty("mq.sendMsgTimeoutMillis", mergedProps.getProperty("mq.sendMsgTimeoutMillis")));
        // Only the exact value "false" of mq.supportGID selects ONSAddr; otherwise the address is the name server.
        if ("false".equals(mergedProps.getProperty("mq.supportGID"))) {
            // mq.supportGID is looked up only in the merged Spring properties, never in the
            // message config, and both branches take the address from mq.onsAddr.
            config.put("ONSAddr", configProps.getProperty("mq.onsAddr", mergedProps.getProperty("mq.onsAddr")));
        } else {
            config.put("NAMESRV_ADDR", configProps.getProperty("mq.onsAddr", mergedProps.getProperty("mq.onsAddr")));
        }


        // The checker listener is given the same CacheStore that sendInTransaction writes to, so
        // setApplicationContext must already have set cacheStore.
        if(typeTagsMapping.containsKey(ProxyMessageType.TRANSACTION)){
            transactionCheckerListener =new AliyunMqTransactionCheckerListener();
            transactionCheckerListener.setCacheStore(cacheStore);
            transProductor = ONSFactory.createTransactionProducer(config,transactionCheckerListener);
        }else {
            transProductor = null;
        }

        // Any of SYNCHRONIZATION, ASYNCHRONOUS, ONEWAY or ORDERED needs the plain producer. For
        // example, a mapping with only TRANSACTION leaves producer null and creates just the
        // transaction producer.
        boolean createCommonProductor = false;
        if(typeTagsMapping.containsKey(ProxyMessageType.SYNCHRONIZATION)) {
            createCommonProductor = true;
        }
        if(! createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ASYNCHRONOUS)) {
            createCommonProductor = true;
        }
        if(! createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ONEWAY)) {
            createCommonProductor = true;
        }
        if(! createCommonProductor && typeTagsMapping.containsKey(ProxyMessageType.ORDERED)) {
            createCommonProductor = true;
        }
        if (createCommonProductor){
            this.producer = ONSFactory.createProducer(config);
        }else {
            this.producer = null;
        }
        // Both producers are built from the same config, and each one is started only if it was
        // created.
        if(this.producer!=null) {
            this.producer.start();
        }
        if(this.transProductor!=null) {
            transProductor.start();
        }

    }

    @Override
    public void shutdown() {
        // The null checks skip producers that were never created because their message types were
        // not mapped.
        if (this.producer != null) {
            this.producer.shutdown();
        }

        if (this.transProductor != null) {
            this.transProductor.shutdown();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Merges all Properties beans, then requires exactly one CacheStore bean; Spring's getBean
        // throws if there is none or more than one.
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
        cacheStore = applicationContext.getBean(CacheStore.class);
    }
}
