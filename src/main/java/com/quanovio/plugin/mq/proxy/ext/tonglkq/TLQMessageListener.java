/*
 * Declares one polling step that takes a JMS queue receiver and the local consumer wrappers and
 * returns a consumer status.
 */
package com.quanovio.plugin.mq.proxy.ext.tonglkq;

import com.quanovio.plugin.mq.proxy.impl.IProxyMessageConsumerWrapper;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.util.Set;

import javax.jms.QueueReceiver;

public interface TLQMessageListener {

    ProxyConsumerStatus onMessage(QueueReceiver queueReceiver, Set<IProxyMessageConsumerWrapper> localConsumers);
}
