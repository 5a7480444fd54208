/*
 * Adapts SofaMQ deliveries to the proxy's consumers. Each message is converted to a ProxyMessage
 * and handed in turn to every registered local consumer wrapper, then its outcome status is
 * recorded through MqRecordLog. A message is committed only when all wrappers finish without a
 * RuntimeException.
 */
package com.quanovio.plugin.mq.proxy.ext.sofamq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.impl.IProxyMessageConsumerWrapper;

import io.openmessaging.api.Action;
import io.openmessaging.api.ConsumeContext;
import io.openmessaging.api.Message;
import io.openmessaging.api.MessageListener;

import java.util.Set;

/**
 * message Listener
 */
public class SofaMqMessageListener implements MessageListener {

    private final Set<IProxyMessageConsumerWrapper> localConsumers;
    private MqRecordLog mqRecordLog;

    public SofaMqMessageListener(Set<IProxyMessageConsumerWrapper> localConsumers, MqRecordLog mqRecordLog) {
        this.mqRecordLog = mqRecordLog;
        this.localConsumers = localConsumers;
    }

    @Override
    public Action consume(Message message, ConsumeContext consumeContext) {
        processMessage(message, localConsumers);

        // Reached only when processMessage returns normally; a consumer failure propagates out of
        // consume instead of returning this action.
        return Action.CommitMessage;
    }

    /**
     * 消息处理
     */
    private void processMessage(Message sofaMessage, Set<IProxyMessageConsumerWrapper> localConsumers) {

        ProxyMessage message = SofaMqMessageConsumerRegister.getMessage(sofaMessage);

        try {
            // Wrappers run in the set's iteration order, and the loop stops at the first
            // RuntimeException, so later wrappers do not see that message.
            for (ProxyMessageConsumer proxyMessageConsumer : localConsumers) {
                proxyMessageConsumer.onMessage(message);
            }
            // 2: consumed successfully
            message.setStatus(2);
        } catch (RuntimeException e) {
            // 3: consumption failed
            message.setStatus(3);
            throw new RuntimeException(e);
        } finally {
            // Runs on success and failure alike, after the status is set, so every converted
            // message is recorded with status 2 or 3.
            mqRecordLog.thread(message, mqRecordLog);
        }
    }

    @Override
    public String toString() {
        return "SofaMQMessageListener";
    }

}
