/*
 * Sends proxy messages to SofaMQ through the OpenMessaging driver "sofamq", offering synchronous,
 * asynchronous, one-way and transactional sends. setApplicationContext must run before startup,
 * because it supplies the license verifier, the CacheStore, the ApolloConfigVO and the Environment
 * with the mq.* connection settings. startup verifies the license and creates only the producers
 * the configured message types need: a transaction producer, whose checker listener shares this
 * sender's CacheStore, and a common producer for the other types. Every send method re-verifies
 * the license, converts the ProxyMessage to a UTF-8 broker Message and wraps failures in
 * ProxyMessageException, except that the asynchronous send can report them to its callback.
 */
package com.quanovio.plugin.mq.proxy.ext.sofamq;

import com.quanovio.license.verify.service.LicenseVerifyService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageException;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

import io.openmessaging.api.Message;
import io.openmessaging.api.OMS;
import io.openmessaging.api.OnExceptionContext;
import io.openmessaging.api.Producer;
import io.openmessaging.api.SendCallback;
import io.openmessaging.api.SendResult;
import io.openmessaging.api.transaction.TransactionProducer;
import io.openmessaging.api.transaction.TransactionStatus;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * sofa消息发送器
 */
public class SofaMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(SofaMqMessageSender.class);
    private LicenseVerifyService licenseVerifyService;
    private Environment environment;
    private ProxyMessageConfig messageConfig;
    /**
     * Taken from messageConfig and used only in error text.
     */
    private final String subject;
    /**
     * Its keys decide which producers startup creates; the tag sets themselves are not read in
     * this class.
     */
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;
    private SofaMqTransactionCheckerListener transactionCheckerListener;
    private CacheStore cacheStore;
    /**
     * Null when TRANSACTION is not configured; sendInTransaction is the only method that uses it.
     */
    private TransactionProducer transProducter;
    /**
     * Null unless SYNCHRONIZATION, ASYNCHRONOUS, ONEWAY or ORDERED is configured; send, send with
     * callback and sendOneway all use it.
     */
    private Producer producer;
    private ApolloConfigVO apolloConfigVO;

    public SofaMqMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        log.info("[" + this.getClass().getName() + "]" + " required properties[mq.dataCenter|mq.instanceId|mq.accessKey|mq.secretKey]");
        this.subject = messageConfig.getSubject();
        this.messageConfig = messageConfig;
        this.typeTagsMapping = typeTagsMapping;
    }

    @Override
    public void startup() {
        log.debug("开始创建生产者对象bean");
        // The license is checked before any producer is built, so an invalid license throws
        // ZTBusinessException with nothing created.
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }

        // Uses the same settings as the consumer side; a missing mq.* value makes Properties.put
        // throw NullPointerException.
        Properties config = new Properties();
        config.put("accessKey", environment.getProperty("mq.accessKey"));
        config.put("secretKey", environment.getProperty("mq.secretKey"));
        config.put("endpoint", environment.getProperty("mq.endpoint"));
        config.put("instanceId", environment.getProperty("mq.instanceId"));
        config.put("dataCenter", environment.getProperty("mq.dataCenter"));
        // The group id is added only when the Apollo supportGID value is non-empty. In that case
        // messageConfig must be a DefaultProxyMessageConfig, or the cast throws
        // ClassCastException.
        if (!StringUtils.isEmpty(apolloConfigVO.getSupportGID())) {
            config.put("groupId", ((DefaultProxyMessageConfig)messageConfig).getId());
        }

        // The checker listener gets this sender's cacheStore. That store is where
        // sendInTransaction records the local outcome for the checker to read back.
        if (this.typeTagsMapping.containsKey(ProxyMessageType.TRANSACTION)) {
            transactionCheckerListener = new SofaMqTransactionCheckerListener();
            transactionCheckerListener.setCacheStore(this.cacheStore);
            transProducter = OMS.builder().driver("sofamq").build(config).createTransactionProducer(config, transactionCheckerListener);
        } else {
            transProducter = null;
        }
        // The chain sets the flag if any of the four non-transaction types is present; for
        // example, a mapping with only TRANSACTION creates no common producer.
        boolean createCommonProducer = false;
        if (typeTagsMapping.containsKey(ProxyMessageType.SYNCHRONIZATION)) {
            createCommonProducer = true;
        }
        if (!createCommonProducer && typeTagsMapping.containsKey(ProxyMessageType.ASYNCHRONOUS)) {
            createCommonProducer = true;
        }
        if (!createCommonProducer && typeTagsMapping.containsKey(ProxyMessageType.ONEWAY)) {
            createCommonProducer = true;
        }
        if (!createCommonProducer && typeTagsMapping.containsKey(ProxyMessageType.ORDERED)) {
            createCommonProducer = true;
        }
        if (createCommonProducer) {
            this.producer = OMS.builder().driver("sofamq").build(config).createProducer(config);
        } else {
            this.producer = null;
        }

        // Both producers are created before either is started. A failure while starting one is
        // rethrown as ProxyMessageException naming the subject.
        try {
            if (this.producer != null) {
                this.producer.start();
            }
            if (this.transProducter != null) {
                this.transProducter.start();
            }
        } catch (Exception e) {
            throw new ProxyMessageException("start product[" + this.subject + "] error", e);
        }
    }

    @Override
    public void shutdown() {
        // Each producer is shut down only if startup created it, so a sender with just one
        // producer shuts down just that one.
        if (this.producer != null) {
            this.producer.shutdown();
        }
        if (this.transProducter != null) {
            this.transProducter.shutdown();
        }
    }

    @Override
    public ProxySendResult send(ProxyMessage message) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        // Any exception, including one from a common producer that startup never created, is
        // printed and rethrown as ProxyMessageException naming the subject and tag.
        try {
            ProxySendResult proxySendResult = getProxySendResult(this.producer.send(getMessage(message)));
            return proxySendResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProxyMessageException("send subject[" + message.getSubject() + "]" + " tag[" + message.getTag() + "] error", e);
        }
    }

    /**
     * 转成平台约定的发送返回
     */
    private ProxySendResult getProxySendResult(SendResult sendResult) {
        // The status is always SEND_OK, because only a returned SendResult reaches here; failed
        // sends surface as exceptions instead.
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(sendResult.getMessageId());
        proxySendResult.setStatus("SEND_OK");
        return proxySendResult;
    }

    /**
     * 获取消息
     */
    private Message getMessage(final ProxyMessage message) {
        try {
            // The subject becomes the topic, the key is passed on unchanged and the content is
            // encoded as UTF-8 bytes.
            Message sendMessage = new Message(message.getSubject(), message.getTag(), message.getKey(), message.getContent().getBytes("UTF-8"));
            return sendMessage;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Convert sofamq message error", e);
        }
    }

    @Override
    public void send(final ProxyMessage message, final ProxySendCallback sendCallback) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }

        try {
            // Broker results arrive on these callbacks. With a null sendCallback, success is only
            // logged and a failure is dropped.
            this.producer.sendAsync(getMessage(message), new SendCallback() {
                public void onSuccess(SendResult sendResult) {
                    log.debug("send async message success!!");
                    if (sendCallback != null) {
                        sendCallback.onSuccess(getProxySendResult(sendResult));
                    }
                }

                public void onException(OnExceptionContext onExceptionContext) {
                    if (sendCallback != null) {
                        sendCallback.onException(new ProxyExceptionContext(onExceptionContext.getException()));
                    }
                }
            });
        } catch (Throwable e) {
            // When a callback exists, failures thrown before the send is handed off are routed to
            // it the same way as broker failures; they are thrown only when there is no callback.
            if (sendCallback == null) {
                throw new ProxyMessageException("send sofa subject[" + message.getSubject() + "]" + " tag[" + message.getTag() + "] error", e);
            } else {
                sendCallback.onException(new ProxyExceptionContext(e));
            }
        }
    }

    @Override
    public void sendOneway(final ProxyMessage message) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        try {
            // No result is returned or awaited; only errors raised by the call itself reach the
            // caller, wrapped in ProxyMessageException.
            this.producer.sendOneway(getMessage(message));
        } catch (Throwable e) {
            throw new ProxyMessageException("send subject[" + message.getSubject() + "]" + " tag[" + message.getTag() + "] error", e);
        }
    }

    @Override
    public ProxySendResult sendInTransaction(final ProxyMessage proxyMessage, final ProxyLocalTransactionExecuter localTransactionExecuter, final Object arg) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }

        Message message = getMessage(proxyMessage);
        SendResult sendResult;
        // The one-element array lets the lambda hand the local outcome to the code after send,
        // since a lambda cannot assign a local variable.
        final ProxyTransactionStatus[] localStatus = new ProxyTransactionStatus[1];
        try {
            // The executor receives the original ProxyMessage, not the broker Message, together
            // with the argument that the producer passes through.
            sendResult = this.transProducter.send(message, (msg, execArg) -> {
                ProxyTransactionStatus transactionStatus = localTransactionExecuter.exec(proxyMessage, execArg);
                localStatus[0] = transactionStatus;
                // COMMIT maps to CommitTransaction and ROLLBACK to RollbackTransaction. UNKNOW,
                // null or any other status maps to Unknow, which leaves the outcome undecided.
                if (transactionStatus == ProxyTransactionStatus.COMMIT) {
                    return TransactionStatus.CommitTransaction;
                } else if (transactionStatus == ProxyTransactionStatus.ROLLBACK) {
                    log.debug("本地事务提交失败，进行回滚处理！");
                    return TransactionStatus.RollbackTransaction;
                } else if (transactionStatus == ProxyTransactionStatus.UNKNOW) {
                    return TransactionStatus.Unknow;
                }
                return TransactionStatus.Unknow;
            }, arg);
            ProxySendResult proxySendResult = getProxySendResult(sendResult);
            // A committed or rolled-back outcome is recorded under the message id with expiry
            // argument 600 once send returns. SofaMqTransactionCheckerListener reads the same store.
            if (localStatus[0] == ProxyTransactionStatus.COMMIT || localStatus[0] == ProxyTransactionStatus.ROLLBACK) {
                // UNKNOW is not stored, so the store holds no recorded outcome for that message
                // id.
                this.cacheStore.set(sendResult.getMessageId(), localStatus[0].toString(), 600);
            }
            // The guard avoids building the long string, which includes the full body, unless
            // debug logging is on.
            if (log.isDebugEnabled()) {
                log.debug("send tran msg msgId={" + proxySendResult.getMsgId() + "} " + " topic=" + proxyMessage.getSubject() + " tag=" + proxyMessage.getTag() + "  body={" + proxyMessage.getContent() + "} " + " SendResult={" + proxySendResult.getStatus() + "}");
            }
            return proxySendResult;
        } catch (Exception e) {
            // Failures from the send or from the cache write are wrapped here with the subject and
            // tag.
            throw new ProxyMessageException("send subject[" + proxyMessage.getSubject() + "]" + " tag[" + proxyMessage.getTag() + "] error", e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // All four must be set before startup or any send, since those methods use them without
        // null checks.
        this.licenseVerifyService = applicationContext.getBean(LicenseVerifyService.class);
        this.cacheStore = applicationContext.getBean(CacheStore.class);
        this.apolloConfigVO = applicationContext.getBean(ApolloConfigVO.class);
        this.environment = applicationContext.getEnvironment();
    }
}
