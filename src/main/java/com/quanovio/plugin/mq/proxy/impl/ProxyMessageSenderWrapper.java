/*
 * Wraps the producer built by the ExtInfo registered under a strategy name and forwards every call
 * to it. Only the synchronous send adds behaviour: it stamps status and id on the message, records
 * it through MqRecordLog on a pool thread on success and failure alike, and turns any failure into
 * ZTBusinessException. A started flag makes repeated startup or shutdown calls no-ops.
 * setApplicationContext must run before send, because the record task dereferences mqRecordLog.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.ext.ExtInfo;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.util.ExecutorProcessPool;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 生产者包装，根据策略获取本地生产者客户端，直接被ProxyProducerFactoryBean引用
 */
public class ProxyMessageSenderWrapper implements ProxyMessageProducerEx, ApplicationContextAware {

    /**
     * Built once in the constructor and never replaced.
     */
    private final ProxyMessageProducerEx localMessageSender;

    private boolean started;

    private MqRecordLog mqRecordLog;


    ProxyMessageSenderWrapper(String strategy, ProxyMessageConfig messageConfig,
                              Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        // The strategy is looked up by exact key, so an unknown name fails here with
        // IllegalStateException rather than at the first send.
        ExtInfo extInfo = MQUtils.getExtInfoMapping().get(strategy);
        if (extInfo == null) {
            throw new IllegalStateException("mq.strategy[" + strategy + "] unsupported");
        }
        this.localMessageSender = extInfo.newProducer(messageConfig, typeTagsMapping);
    }


    @Override
    public ProxySendResult send(final ProxyMessage message) {
        // On success this placeholder is replaced by the inner result; on failure the method
        // throws, so it is never returned.
        ProxySendResult proxySendResult = new ProxySendResult();

        try {
            proxySendResult = localMessageSender.send(message);
            // Status 0 marks a sent message and 1 a failed one; the message id is overwritten with
            // the id from the inner result before recording.
            message.setStatus(0);
            message.setMessageId(proxySendResult.getMsgId());
            // Recording runs on a pool thread so send does not wait for it; the task shares the
            // message object, so changes made after send returns may appear in the record.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mqRecordLog.addMqRecord(message);
                }
            };
            ExecutorProcessPool.getInstance().executeByCustomThread(runnable);
        } catch (ZTBusinessException e) {
            message.setStatus(1);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mqRecordLog.addMqRecord(message);
                }
            };
            ExecutorProcessPool.getInstance().executeByCustomThread(runnable);
            // The new exception carries only the text from resolverException(); the caught
            // exception is not attached as its cause.
            throw new ZTBusinessException("mq发送消息失败," + e.resolverException());
        } catch (Exception e) {
            message.setStatus(1);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mqRecordLog.addMqRecord(message);
                }
            };
            ExecutorProcessPool.getInstance().executeByCustomThread(runnable);
            // Any other exception, runtime ones from the inner producer included, is converted the
            // same way using its message text.
            throw new ZTBusinessException("mq发送消息失败," + e.getMessage());
        }
        return proxySendResult;
    }

    @Override
    public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        // The callback, oneway and transactional variants forward directly, with no status update
        // and no record.
        localMessageSender.send(message, sendCallback);
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        localMessageSender.sendOneway(message);
    }

    @Override
    public ProxySendResult sendInTransaction(
            ProxyMessage proxyMessage,
            ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
        return localMessageSender.sendInTransaction(proxyMessage, localTransactionExecuter, arg);
    }

    @Override
    public void startup() {
        if (started) {
            return;
        }

        localMessageSender.startup();

        started = true;
    }

    @Override
    public void shutdown() {
        if (!started) {
            return;
        }

        localMessageSender.shutdown();

        started = false;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // getBean throws if no MqRecordLog bean exists, so the wrapper cannot be wired without
        // one.
        this.mqRecordLog = applicationContext.getBean(MqRecordLog.class);
        // The inner producer gets the same context only when it is itself ApplicationContextAware.
        if (localMessageSender instanceof ApplicationContextAware) {
            ((ApplicationContextAware) localMessageSender).setApplicationContext(applicationContext);
        }
    }
}
