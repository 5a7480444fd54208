/*
 * Consumer contract: handles one message, returning CONSUME_SUCCESS or RECONSUME_LATER, and
 * exposes an identifying id.
 */
package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

public interface ProxyMessageConsumer extends ProxyMessageConfig {

	public ProxyConsumerStatus onMessage(ProxyMessage msg);

    String getId();

}
