/*
 * Answers the broker's check for transactional messages by delegating to a
 * ProxyMqTransactionChecker. That checker is given the same CacheStore into which
 * SofaMqMessageSender writes committed and rolled-back outcomes. The checker's answer is then
 * translated into the OpenMessaging transaction status.
 */
package com.quanovio.plugin.mq.proxy.ext.sofamq;

import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.ext.ProxyMqTransactionChecker;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

import io.openmessaging.api.Message;
import io.openmessaging.api.transaction.LocalTransactionChecker;
import io.openmessaging.api.transaction.TransactionStatus;

public class SofaMqTransactionCheckerListener implements LocalTransactionChecker {

    /**
     * Created with the listener; setCacheStore passes the store to it, and SofaMqMessageSender
     * calls setCacheStore before creating the transaction producer.
     */
    private ProxyMqTransactionChecker mqTransactionChecker = new ProxyMqTransactionChecker();

    public void setCacheStore(CacheStore cacheStore) {
        mqTransactionChecker.setCacheStore(cacheStore);
    }

    @Override
    public TransactionStatus check(Message message) {
        ProxyTransactionStatus transactionStatus = mqTransactionChecker.check(message.getMsgID(), message.getKey(), message.getTopic(), message.getTag());
        // UNKNOW and any other status fall to the default, Unknow, so the message stays undecided.
        switch (transactionStatus) {
            case COMMIT:
                return TransactionStatus.CommitTransaction;
            case ROLLBACK:
                return TransactionStatus.RollbackTransaction;
            default:
                return TransactionStatus.Unknow;
        }
    }

}
