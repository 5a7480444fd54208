/*
 * Adapts the ONS transaction check to ProxyMqTransactionChecker. The half message's id, key, topic
 * and tag are passed through, and the proxy status that comes back is mapped onto the ONS status.
 */
package com.quanovio.plugin.mq.proxy.ext.aliyunmq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.ext.ProxyMqTransactionChecker;

/**
 * Answers the broker's check of a half message from the state the sender cached under its message id.
 */
public class AliyunMqTransactionCheckerListener implements LocalTransactionChecker {

    private final ProxyMqTransactionChecker mqTransactionChecker = new ProxyMqTransactionChecker();

    /**
     * The checker reads the store for every non-null message id, so this must be set before the
     * broker's first check.
     */
    public void setCacheStore(CacheStore cacheStore) {
        mqTransactionChecker.setCacheStore(cacheStore);
    }

    @Override
    public TransactionStatus check(Message msg) {
        switch (mqTransactionChecker.check(msg.getMsgID(), msg.getKey(), msg.getTopic(), msg.getTag())) {
            case COMMIT:
                return TransactionStatus.CommitTransaction;
            case ROLLBACK:
                return TransactionStatus.RollbackTransaction;
            // UNKNOW and any other status fall through to here. This leaves the message undecided,
            // and the broker can check it again later.
            default:
                return TransactionStatus.Unknow;
        }
    }
}
