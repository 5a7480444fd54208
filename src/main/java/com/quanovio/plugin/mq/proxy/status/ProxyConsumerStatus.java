/*
 * Outcome a consumer returns from onMessage for each message.
 */
package com.quanovio.plugin.mq.proxy.status;

public enum ProxyConsumerStatus {

	CONSUME_SUCCESS,
	RECONSUME_LATER,
}
