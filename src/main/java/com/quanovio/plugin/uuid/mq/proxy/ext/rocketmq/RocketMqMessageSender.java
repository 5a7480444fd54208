/*
 * Adapts the proxy producer interface to RocketMQ. startup builds a TransactionMQProducer only
 * when TRANSACTION is among the mapping keys. It builds one DefaultMQProducer, shared by plain,
 * async and one-way sends, when any of the other four send types is present. Each send turns a
 * ProxyMessage into a RocketMQ Message with a UTF-8 body and maps the outcome to a
 * ProxySendResult. setApplicationContext must run before startup, because it supplies the
 * CacheStore and the fallback name server address.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.rocketmq;

import com.quanovio.plugin.uuid.mq.proxy.CacheStore;
import com.quanovio.plugin.uuid.mq.proxy.DefaultProxyMessageConfig;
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.LocalTransactionExecuter;
import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.TransactionMQProducer;
import org.apache.rocketmq.client.producer.TransactionSendResult;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * RocketMq消息提供（producer）实现
 *
 */
public class RocketMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

    /**
     * 普通消息发送
     */
    private DefaultMQProducer producer;

    /**
     * 事务消息发送
     */
    private TransactionMQProducer transProductor;

    /**
     * 发送主题
     */
    private final String subject;

    /**
     * Only the keys of this map are read here. They decide which producers startup creates; the
     * tag sets are not consulted.
     */
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;

    private RocketMqTransactionCheckListener transactionCheckerListener;

    /**
     * Comes from the Spring context. startup hands it to the check listener, and sendInTransaction
     * writes committed message ids into it.
     */
    private CacheStore cacheStore;

    /**
     * Holds the entries of every Properties bean in the context. It is used only as the fallback
     * for mq.rocket.namesrvaddr.
     */
    private Properties mergedProps = new Properties();

    private final ProxyMessageConfig messageConfig;

    public RocketMqMessageSender(ProxyMessageConfig messageConfig,
            Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        this.subject = messageConfig.getSubject();
        this.messageConfig = messageConfig;
        this.typeTagsMapping = typeTagsMapping;
    }

    /**
     * 发送消息
     */
    @Override
    public ProxySendResult send(ProxyMessage message) {
        // producer is created in startup only when a non-transaction send type is mapped. Any
        // failure of the broker call is wrapped in ProxyMessageException, which names the subject
        // and tag.
        this.checkStatus(message, ProxyMessageType.SYNCHRONIZATION);
        try {
            SendResult sendResult = this.producer.send(this.getMessage(message));
            ProxySendResult proxySendResult = this.getProxySendResult(sendResult);
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException("send subject[" + message.getSubject()
                    + "] tag[" + message.getTag() + "] error", e);
        }
    }

    /**
     * 事务消息发送
     */
    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage proxyMessage,
            final ProxyLocalTransactionExecuter localTransactionExecuter, final Object arg) {
        this.checkStatus(proxyMessage, ProxyMessageType.TRANSACTION);
        Message message = getMessage(proxyMessage);
        try {
            SendResult sendResult = this.transProductor
                    .sendMessageInTransaction(message, new LocalTransactionExecuter() {
                        @Override
                        public LocalTransactionState executeLocalTransactionBranch(final Message message,
                                final Object arg) {
                            // RocketMQ calls this during sendMessageInTransaction, before that
                            // call returns. COMMIT and ROLLBACK map directly. UNKNOW, null or any
                            // other value becomes UNKNOW, which leaves the outcome to the broker's
                            // later check through transactionCheckerListener.
                            ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(proxyMessage, arg);
                            if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                                return LocalTransactionState.COMMIT_MESSAGE;
                            }
                            if (transactionStatus == ProxyTransactionStatus.ROLLBACK) {
                                return LocalTransactionState.ROLLBACK_MESSAGE;
                            }
                            if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                                return LocalTransactionState.UNKNOW;
                            }
                            return LocalTransactionState.UNKNOW;
                        }
                    }, arg);
            // sendMessageInTransaction returns a TransactionSendResult, which makes the cast below
            // valid. The proxy result is built before the cache write, so both use the same msgId.
            ProxySendResult proxySendResult = this.getProxySendResult(sendResult);
            // When the local transaction committed, caches COMMIT under the broker message id for
            // 60 * 10 = 600 seconds. The check listener was given the same cache store in startup.
            if (((TransactionSendResult) sendResult).getLocalTransactionState() == LocalTransactionState.COMMIT_MESSAGE) {
                this.cacheStore.set(sendResult.getMsgId(), ProxyTransactionStatus.COMMIT.toString(), 60 * 10);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg msgId={" + proxySendResult.getMsgId() + "}  topic="
                        + proxyMessage.getSubject() + " tag=" + proxyMessage.getTag() + "  body={"
                        + proxyMessage.getContent() + "}  SendResult={" + proxySendResult.getStatus() + "}");
            }
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException("send subject[" + proxyMessage.getSubject()
                    + "] tag[" + proxyMessage.getTag() + "] error", e);
        }
    }

    /**
     * 发送结果的替换
     */
    private ProxySendResult getProxySendResult(SendResult sendResult) {
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(sendResult.getMsgId());
        // The status is the enum constant's name, for example SEND_OK.
        proxySendResult.setStatus(sendResult.getSendStatus().name());
        return proxySendResult;
    }

    /**
     * Massage类的转换
     */
    private Message getMessage(ProxyMessage message) {
        try {
            // The subject becomes the topic and the tag becomes the RocketMQ tag. Every JVM
            // supports UTF-8, so the catch below exists only to satisfy the checked exception.
            Message sendMessage = new Message(message.getSubject(), message.getTag(),
                    message.getContent().getBytes("UTF-8"));
            return sendMessage;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    @Override
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        this.checkStatus(message, ProxyMessageType.ASYNCHRONOUS);
        try {
            // The callback runs on a RocketMQ client thread. With a null sendCallback, both
            // success and failure are silently ignored.
            this.producer.send(this.getMessage(message), new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    if (sendCallback != null) {
                        sendCallback.onSuccess(getProxySendResult(sendResult));
                    }
                }

                @Override
                public void onException(Throwable e) {
                    if (sendCallback != null) {
                        sendCallback.onException(new ProxyExceptionContext(e));
                    }
                }
            });
        } catch (Throwable e) {
            // A failure raised before the send is queued is reported exactly one way. It is thrown
            // when there is no callback and passed to onException when there is one.
            if (sendCallback == null) {
                throw new ProxyMessageException("send subject[" + message.getSubject()
                        + "] tag[" + message.getTag() + "] error", e);
            }
            sendCallback.onException(new ProxyExceptionContext(e));
        }
    }

    /**
     * 不做任何校验
     */
    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        this.checkStatus(message, ProxyMessageType.ONEWAY);
        try {
            // No result or broker outcome comes back. Only local failures, such as a closed
            // producer or a network error, reach the catch.
            this.producer.sendOneway(this.getMessage(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject()
                    + "] tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public void startup() {
        // 包含事务消息
        if (this.typeTagsMapping.containsKey(ProxyMessageType.TRANSACTION)) {
            // Assumes messageConfig is a DefaultProxyMessageConfig, whose id serves as the
            // producer group.
            this.transProductor = new TransactionMQProducer(((DefaultProxyMessageConfig) this.messageConfig).getId());
            this.transactionCheckerListener = new RocketMqTransactionCheckListener();
            // cacheStore must already be set by setApplicationContext; otherwise the listener gets
            // null.
            this.transactionCheckerListener.setCacheStore(cacheStore);
        } else {
            this.transProductor = null;
        }

        // 包含普通消息
        boolean createCommonProductor = false;
        // Any one of these four types is enough to create the shared DefaultMQProducer. After the
        // first match, the later checks are skipped.
        if (this.typeTagsMapping.containsKey(ProxyMessageType.SYNCHRONIZATION)) {
            createCommonProductor = true;
        }
        if (!createCommonProductor && this.typeTagsMapping.containsKey(ProxyMessageType.ASYNCHRONOUS)) {
            createCommonProductor = true;
        }
        if (!createCommonProductor && this.typeTagsMapping.containsKey(ProxyMessageType.ONEWAY)) {
            createCommonProductor = true;
        }
        if (!createCommonProductor && this.typeTagsMapping.containsKey(ProxyMessageType.ORDERED)) {
            createCommonProductor = true;
        }

        if (createCommonProductor) {
            this.producer = new DefaultMQProducer(((DefaultProxyMessageConfig) this.messageConfig).getId());
        } else {
            this.producer = null;
        }
        try {
            if (this.producer != null) {
                // The name server address comes from the config's own properties first. It falls
                // back to the merged Spring Properties under the same key.
                this.producer.setNamesrvAddr(this.messageConfig.getProperties()
                        .getProperty("mq.rocket.namesrvaddr",
                                this.mergedProps.getProperty("mq.rocket.namesrvaddr")));
                // A random instance name keeps this producer from sharing a client instance with
                // others in the same JVM that use the same group.
                this.producer.setInstanceName(UUID.randomUUID().toString());
                // With zero retries, a failed send is reported to the caller once and is not
                // resent by the client.
                this.producer.setRetryTimesWhenSendFailed(0);
                this.producer.setRetryTimesWhenSendAsyncFailed(0);
                this.producer.start();
            }

            if (this.transProductor != null) {
                this.transProductor.setNamesrvAddr(this.messageConfig.getProperties()
                        .getProperty("mq.rocket.namesrvaddr",
                                this.mergedProps.getProperty("mq.rocket.namesrvaddr")));
                this.transProductor.setInstanceName(UUID.randomUUID().toString());
                // The broker's later state checks for undecided transactions go to this listener.
                // They are served by a pool of 5 to 50 threads, with up to 2000 pending requests
                // held.
                this.transProductor.setTransactionCheckListener(transactionCheckerListener);
                this.transProductor.setCheckThreadPoolMinSize(5);
                this.transProductor.setCheckThreadPoolMaxSize(50);
                this.transProductor.setCheckRequestHoldMax(2000);
                this.transProductor.start();
            }
        } catch (MQClientException e) {
            // A start failure of either producer is wrapped with the subject name.
            throw new ProxyMessageException("start product[" + this.subject + "] error", e);
        }
    }

    @Override
    public void shutdown() {
        // The null checks mirror startup, which leaves a producer null when its message types are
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
        // getBean needs exactly one CacheStore bean in the context; Spring throws otherwise.
        this.cacheStore = applicationContext.getBean(CacheStore.class);
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                // Every Properties bean is merged into one map. When two beans share a key, the
                // bean merged later wins, in the map's iteration order.
                CollectionUtils.mergePropertiesIntoMap(props, this.mergedProps);
            }
        }
    }
}
