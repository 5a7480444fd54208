package com.quanovio.plugin.uuid.mq.proxy;

import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.uuid.mq.proxy.status.ProxyConsumerStatus;

/**
 * 类功能描述：
 * 消息消费者
 */
public interface ProxyMessageConsumer extends ProxyMessageConfig {

    /**
     * 消息处理
     *
     * @param message 消息实体
     * @return 状态
     */
    ProxyConsumerStatus onMessage(ProxyMessage message);

    /**
     * Consumer identifier, separate from the settings inherited from ProxyMessageConfig.
     */
    String getId();

}
