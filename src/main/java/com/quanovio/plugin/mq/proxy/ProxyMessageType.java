package com.quanovio.plugin.mq.proxy;

/**
 * A config may list several of these in supportMessageTypes.
 */
public enum ProxyMessageType {
	SYNCHRONIZATION,														// 同步
	ASYNCHRONOUS,															// 异步
	ONEWAY,																	// 单向（相对于异步，同步可能需要回复的）
	TRANSACTION,															// 事务
	ORDERED																	// 顺序
}
