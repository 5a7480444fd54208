/*
 * Lists the five send modes that a producer may be configured for.
 */
package com.quanovio.plugin.uuid.mq.proxy;

/**
 * 类功能描述：
 * 消息类型【同步，异步，单向，事务，顺序]消息
 */
public enum ProxyMessageType {
    SYNCHRONIZATION,
    ASYNCHRONOUS,
    ONEWAY,
    TRANSACTION,
    ORDERED;
}
