/*
 * A callback contract: given a proxy message, it reports that message's local transaction status.
 */
package com.quanovio.plugin.mq.proxy.ext.redismq;

import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

/**
 * 消息事务状态返查
 */
public interface RedisTransactionListener {

    ProxyTransactionStatus checkLocalTransactionState(final ProxyMessage msg);
}
