/*
 * Outcome a local transaction executer returns for a transactional message.
 */
package com.quanovio.plugin.mq.proxy.status;

public enum ProxyTransactionStatus {

    COMMIT,																	// 该状态代表该消息可以投递

    ROLLBACK,																// 该状态代表该消息需要删除

    UNKNOW,																	// 暂不处理该消息,回查状态

}
