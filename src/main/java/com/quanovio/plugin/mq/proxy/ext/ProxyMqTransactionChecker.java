package com.quanovio.plugin.mq.proxy.ext;

import com.quanovio.plugin.mq.proxy.CacheStore;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

/**
 * Answers a broker's transaction check from the state the sender cached under the message id (COMMIT or ROLLBACK);
 * anything else is UNKNOW.
 */
public class ProxyMqTransactionChecker {

    private CacheStore cacheStore;

    public void setCacheStore(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    public ProxyTransactionStatus check(String msgId, String key, String topic, String tag) {
        Object state = msgId == null ? null : cacheStore.get(msgId);
        for (ProxyTransactionStatus status : ProxyTransactionStatus.values()) {
            if (status.name().equals(String.valueOf(state))) {
                return status;
            }
        }
        return ProxyTransactionStatus.UNKNOW;
    }
}
