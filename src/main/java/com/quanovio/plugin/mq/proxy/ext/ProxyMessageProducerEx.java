/*
 * Extends the producer contract with startup and shutdown lifecycle calls.
 */
package com.quanovio.plugin.mq.proxy.ext;

import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;

public interface ProxyMessageProducerEx extends ProxyMessageProducer {

    void startup();

    void shutdown();

}
