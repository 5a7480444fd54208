/*
 * Turns the proxy checker's verdict on a half message into the state RocketMQ expects. The broker
 * calls checkLocalTransactionState with the message; the listener picks an id, asks the checker it
 * owns, and maps COMMIT and ROLLBACK to the matching RocketMQ states.
 */
package com.quanovio.plugin.mq.proxy.ext.rocketmq;

import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.ext.ProxyMqTransactionChecker;

import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.client.producer.TransactionCheckListener;
import org.apache.rocketmq.common.message.MessageClientIDSetter;
import org.apache.rocketmq.common.message.MessageExt;

/**
 * Answers the broker's check of a half message from the state the sender cached under its message id.
 */
public class RocketMqTransactionCheckListener implements TransactionCheckListener {

    private final ProxyMqTransactionChecker mqTransactionChecker = new ProxyMqTransactionChecker();

    /**
     * The cache store goes straight to the owned checker, so it should be set before the broker
     * starts checking.
     */
    public void setCacheStore(CacheStore cacheStore) {
        mqTransactionChecker.setCacheStore(cacheStore);
    }

    @Override
    public LocalTransactionState checkLocalTransactionState(MessageExt msg) {
        // The client-set unique id comes first, and the broker's msgId is the fallback when that
        // id is absent.
        String msgId = MessageClientIDSetter.getUniqID(msg) != null ? MessageClientIDSetter.getUniqID(msg) : msg.getMsgId();
        switch (mqTransactionChecker.check(msgId, msg.getKeys(), msg.getTopic(), msg.getTags())) {
            case COMMIT:
                return LocalTransactionState.COMMIT_MESSAGE;
            case ROLLBACK:
                return LocalTransactionState.ROLLBACK_MESSAGE;
            // Any other verdict becomes UNKNOW, which leaves the message pending so the broker
            // checks it again later.
            default:
                return LocalTransactionState.UNKNOW;
        }
    }
}
