package com.quanovio.plugin.uuid.mq.proxy;

import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;

/**
 * 类功能描述：
 * 消息发送者
 */
public interface ProxyMessageProducer {

    /**
     * 同步发送消息
     *
     * @param message 消息实体
     * @return 发送结果
     */
    ProxySendResult send(ProxyMessage message);

    /**
     * 异步发送消息
     *
     * @param message      消息实体
     * @param sendCallback 异步消息发送回调函数
     */
    void send(ProxyMessage message, ProxySendCallback sendCallback);

    /**
     * 单向发送消息
     *
     * @param message 消息实体
     */
    void sendOneway(ProxyMessage message);

    /**
     * 发送事务消息
     *
     * @param message                 消息实体
     * @param localTransactionExecuter 事务回调函数
     * @param arg                     业务自定义扩展参数
     * @return 发送结果
     */
    ProxySendResult sendInTransaction(ProxyMessage message, ProxyLocalTransactionExecuter localTransactionExecuter, Object arg);
}
