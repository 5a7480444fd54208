/*
 * Two-value status enum, with constants named like the consumer status.
 */
package com.quanovio.plugin.uuid.mq.proxy.status;

public enum ProxyProductorStatus {

    /**
     * 消费成功
     */
    CONSUME_SUCCESS,

    /**
     * 稍后重新消费
     */
    RECONSUME_LATER
}
