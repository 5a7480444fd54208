/*
 * Adds startup and shutdown lifecycle calls to the basic proxy producer send operations.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageProducer;

public interface ProxyMessageProducerEx extends ProxyMessageProducer {
    /**
     * 启动服务
     */
    void startup();

    /**
     * 关闭服务
     */
    void shutdown();

}
