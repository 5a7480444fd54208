package com.quanovio.plugin.uuid.mq.proxy.status;

/**
 * 消费状态对象
 *
 */
public enum ProxyConsumerStatus {

    /**
     * 消费成功
     */
    CONSUME_SUCCESS,

    /**
     * 稍后重新消费
     */
    RECONSUME_LATER
}
