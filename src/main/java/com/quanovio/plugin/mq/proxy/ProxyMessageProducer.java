/*
 * Producer contract with four send modes: blocking with a result, asynchronous with a callback,
 * one-way with no result, and transactional.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;

public interface ProxyMessageProducer {

	public ProxySendResult send(ProxyMessage message);

	public void send(ProxyMessage message, ProxySendCallback sendCallback);

	public void sendOneway(ProxyMessage message);

	/**
	 * The executer receives this message and arg, and its returned status governs the message.
	 */
	public ProxySendResult sendInTransaction(ProxyMessage message, ProxyLocalTransactionExecuter executer, Object arg);
}
