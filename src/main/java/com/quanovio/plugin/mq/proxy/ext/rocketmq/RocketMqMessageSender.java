/*
 * Sends proxy messages through RocketMQ. The constructor stores the config and the type-to-tags
 * mapping. setApplicationContext takes the CacheStore bean and merges every Properties bean into
 * mergedProps. startup then creates a plain DefaultMQProducer when any sync, async, oneway or
 * ordered type is mapped, and a TransactionMQProducer when TRANSACTION is mapped. Each send
 * converts the ProxyMessage to a RocketMQ Message with a UTF-8 body, maps the result to
 * ProxySendResult, and wraps failures in ProxyMessageException. setApplicationContext must precede
 * startup, and a send of a type whose producer was never created fails because that producer is
 * null.
 */
package com.quanovio.plugin.mq.proxy.ext.rocketmq;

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
 * 消息发送者
 */
public class RocketMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

    /**
     * 普通生产者
     **/
    private DefaultMQProducer producer;
    /**
     * 事务生产者
     **/
    private TransactionMQProducer transProductor;

    /**
     * Used only to label the startup error message.
     */
    private final String subject;
    /**
     * Only the keys are read here, in startup, to choose which producers to create; the tag sets
     * are not consulted when sending.
     */
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;

    /**
     * Created in startup only when TRANSACTION is mapped, and it shares this sender's cacheStore.
     */
    private RocketMqTransactionCheckListener transactionCheckerListener;

    /**
     * Taken from the application context; sendInTransaction writes committed message ids into it.
     */
    private CacheStore cacheStore;
    /**
     * 合并的配置
     */
    private Properties mergedProps = new Properties();

    /**
     * 消息配置
     **/
    private final ProxyMessageConfig messageConfig;

    /**
     * 构造函数
     *
     * @param messageConfig   消息配置
     * @param typeTagsMapping <BR>
     */
    public RocketMqMessageSender(ProxyMessageConfig messageConfig,
                                 Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        this.subject = messageConfig.getSubject();
        this.messageConfig = messageConfig;
        this.typeTagsMapping = typeTagsMapping;
    }

    /**
     * 发送消息（同步阻塞）
     */
    public ProxySendResult send(ProxyMessage message) {
        // checkStatus has an empty body, so it neither rejects nor changes the message.
        checkStatus(message, ProxyMessageType.SYNCHRONIZATION);

        try {
            // Blocks until the broker answers. Retries are set to 0 in startup, so a failed send
            // is not retried by the client. Conversion errors are also wrapped here, because
            // getMessage runs inside the try.
            SendResult sendResult = this.producer.send(getMessage(message));
            ProxySendResult proxySendResult = getProxySendResult(sendResult);
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException("send subject[" + message.getSubject()
                + "] tag[" + message.getTag() + "] error", e);
        }
    }

    /**
     * 发送事务消息
     */
    public ProxySendResult sendInTransaction(final ProxyMessage proxyMessage,
                                        final ProxyLocalTransactionExecuter localTransactionExecuter, final Object arg) {
        checkStatus(proxyMessage, ProxyMessageType.TRANSACTION);
        // Unlike the other send methods, conversion happens outside the try, so a RuntimeException
        // from getMessage reaches the caller unwrapped.
        Message message = getMessage(proxyMessage);

        try {
            // RocketMQ sends a half message, then calls the executer below to decide whether to
            // commit or roll back, and passes arg through to it.
            SendResult sendResult = this.transProductor.sendMessageInTransaction(message,
                    new LocalTransactionExecuter() {
                        @Override
                        public LocalTransactionState executeLocalTransactionBranch(Message msg, Object arg) {
                            // The caller's executer receives the original ProxyMessage, not the
                            // converted RocketMQ message.
                            ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(proxyMessage,
                                arg);
                            if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                                return LocalTransactionState.COMMIT_MESSAGE;
                            } else if (transactionStatus == ProxyTransactionStatus.ROLLBACK) {
                                return LocalTransactionState.ROLLBACK_MESSAGE;
                            } else if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                                return LocalTransactionState.UNKNOW;
                            }
                            // A null status, or any status not matched above, is treated as
                            // UNKNOW, which leaves the outcome to the broker's later check.
                            return LocalTransactionState.UNKNOW;
                        }
                    }, arg);

            ProxySendResult proxySendResult = getProxySendResult(sendResult);

            // Runs only after sendMessageInTransaction returns. When the local transaction
            // committed, COMMIT is stored under the broker message id with 600 passed as the
            // expiry. The check listener holds this same cache store.
            if (((TransactionSendResult) sendResult).getLocalTransactionState() == LocalTransactionState.COMMIT_MESSAGE) {
                this.cacheStore.set(sendResult.getMsgId(),
                    ProxyTransactionStatus.COMMIT.toString(), 600);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("send tran msg" + " msgId={" + proxySendResult.getMsgId() + "}  topic="
                    + proxyMessage.getSubject() + " tag=" + proxyMessage.getTag()
                    + "  body={" + proxyMessage.getContent() + "}  SendResult={"
                    + proxySendResult.getStatus() + "}");
            }
            return proxySendResult;
        } catch (Exception e) {
            throw new ProxyMessageException("send subject[" + proxyMessage.getSubject()
                + "] tag[" + proxyMessage.getTag() + "] error", e);
        }
    }

    /**
     * 转换返回结果
     */
    private ProxySendResult getProxySendResult(SendResult sendResult) {
        // Status is the enum constant name, for example "SEND_OK".
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(sendResult.getMsgId());
        proxySendResult.setStatus(sendResult.getSendStatus().name());
        return proxySendResult;
    }

    /**
     * 转换消息
     */
    private Message getMessage(ProxyMessage message) {
        try {
            // Subject becomes the topic and tag the tag. A null content fails here with a
            // NullPointerException before anything is sent.
            Message sendMessage = new Message(message.getSubject(), message.getTag(),
                message.getContent().getBytes("UTF-8"));
            return sendMessage;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert rocketmq message error", e);
        }
    }

    /**
     * 发送消息（异步非阻塞）
     */
    public void send(ProxyMessage message, final ProxySendCallback sendCallback) {
        checkStatus(message, ProxyMessageType.ASYNCHRONOUS);

        try {
            // Returns without waiting; the outcome arrives on RocketMQ's callback thread, and with
            // a null callback it is silently dropped.
            this.producer.send(getMessage(message), new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    if (null != sendCallback) {
                        sendCallback.onSuccess(getProxySendResult(sendResult));
                    }
                }

                @Override
                public void onException(Throwable e) {
                    if (null != sendCallback) {
                        sendCallback.onException(new ProxyExceptionContext(e));
                    }
                }

            });
        } catch (Throwable e) {
            // A failure thrown while submitting is thrown to the caller only when there is no
            // callback; otherwise it goes to the callback's onException.
            if (null == sendCallback) {
                throw new ProxyMessageException("send subject[" + message.getSubject()
                    + "] tag[" + message.getTag() + "] error", e);
            } else {
                sendCallback.onException(new ProxyExceptionContext(e));
            }
        }
    }

    /**
     * 发送前的状态检查，目前不做任何校验
     */
    private void checkStatus(ProxyMessage message, ProxyMessageType proxyMessageType) {
    }

    /**
     * 发送消息(单向 无应答)
     */
    public void sendOneway(ProxyMessage message) {
        checkStatus(message, ProxyMessageType.ONEWAY);

        try {
            // Fire-and-forget: no result or broker acknowledgement comes back.
            this.producer.sendOneway(getMessage(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject()
                + "] tag[" + message.getTag() + "] error", e);
        }
    }

    public void startup() {
        // The check listener receives cacheStore as it is now, so setApplicationContext has to
        // have run first or the listener gets null.
        if (typeTagsMapping.containsKey(ProxyMessageType.TRANSACTION)) {
            // The producer group is the config id, which requires the config to be a
            // DefaultProxyMessageConfig; any other type fails with ClassCastException.
            this.transProductor = new TransactionMQProducer(((DefaultProxyMessageConfig) this.messageConfig).getId());
            transactionCheckerListener = new RocketMqTransactionCheckListener();
            transactionCheckerListener.setCacheStore(cacheStore);
        } else {
            this.transProductor = null;
        }

        // Any one of these four types is enough, and all of them share a single DefaultMQProducer.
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
            this.producer = new DefaultMQProducer(((DefaultProxyMessageConfig) this.messageConfig).getId());
        } else {
            this.producer = null;
        }

        try {

            if (this.producer != null) {
                // The name server address comes from the config's own properties, falling back to
                // the merged Spring Properties beans when the key is absent there.
                this.producer.setNamesrvAddr(this.messageConfig.getProperties().getProperty("mq.rocket.namesrvaddr",
                        mergedProps.getProperty("mq.rocket.namesrvaddr")));
                // A fresh random instance name on each start, so the two producers created here do
                // not share one RocketMQ client instance.
                this.producer.setInstanceName(UUID.randomUUID().toString());
                // Zero retries for both sync and async sends; a failure goes straight to the
                // exception or callback path.
                this.producer.setRetryTimesWhenSendFailed(0);
                this.producer.setRetryTimesWhenSendAsyncFailed(0);
                this.producer.start();
            }
            if (this.transProductor != null) {
                this.transProductor.setNamesrvAddr(this.messageConfig.getProperties().getProperty("mq.rocket.namesrvaddr",
                        mergedProps.getProperty("mq.rocket.namesrvaddr")));
                this.transProductor.setInstanceName(UUID.randomUUID().toString());
                this.transProductor.setTransactionCheckListener(transactionCheckerListener);
                // The transaction check pool runs 5 to 50 threads and holds at most 2000 pending
                // broker check requests.
                this.transProductor.setCheckThreadPoolMinSize(5);
                this.transProductor.setCheckThreadPoolMaxSize(50);
                this.transProductor.setCheckRequestHoldMax(2000);
                this.transProductor.start();
            }
        } catch (MQClientException e) {
            // Start failures from either producer surface as ProxyMessageException labelled with
            // the subject.
            throw new ProxyMessageException("start product[" + this.subject + "] error", e);
        }
    }

    public void shutdown() {
        // Only producers that startup actually created are shut down.
        if (this.producer != null) {
            this.producer.shutdown();
        }
        if (this.transProductor != null) {
            this.transProductor.shutdown();
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Fails if the context has no unique CacheStore bean.
        this.cacheStore = applicationContext.getBean(CacheStore.class);
        // 获取所有的bean配置
        Map<String, Properties> propsMapping = applicationContext.getBeansOfType(Properties.class);
        // Each bean's entries are copied over mergedProps, so a key found in several Properties
        // beans keeps the value from the last bean iterated.
        if (propsMapping != null) {
            for (Properties props : propsMapping.values()) {
                CollectionUtils.mergePropertiesIntoMap(props, mergedProps);
            }
        }
    }
}
