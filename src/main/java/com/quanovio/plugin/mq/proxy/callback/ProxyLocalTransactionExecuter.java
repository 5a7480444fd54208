/*
 * Local transaction step for sendInTransaction, returning COMMIT, ROLLBACK or UNKNOW for the
 * message.
 */
package com.quanovio.plugin.mq.proxy.callback;

import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.status.ProxyTransactionStatus;

public interface ProxyLocalTransactionExecuter {
	public ProxyTransactionStatus exec(ProxyMessage msg, Object arg);
}
