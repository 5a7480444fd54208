package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;

/**
 * 包装后的消费者，可扩展
 */
public interface IProxyMessageConsumerWrapper extends ProxyMessageConsumer {

    /**
     * 是否需要扩展
     *
     * @param subject 主题
     * @param t       标签
     * @return <BR>
     */
    public boolean needWrapper(String subject, String t);
}
