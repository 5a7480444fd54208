package com.quanovio.plugin.uuid.mq.proxy.callback;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.status.ProxyTransactionStatus;

/**
 * 类功能描述：
 * 本地事务执行者：完成本地事务上下文与消息发送之间的一致性
 */
public interface ProxyLocalTransactionExecuter {

    /**
     * 执行本地事务
     *
     * @param message 消息实体
     * @param arg     扩展参数
     * @return 事务状态
     */
    ProxyTransactionStatus exec(ProxyMessage message, Object arg);
}
