/*
 * Two-value status enum with the same constants as ProxyConsumerStatus.
 */
package com.quanovio.plugin.mq.proxy.status;

public enum ProxyProductorStatus {

	CONSUME_SUCCESS,
	RECONSUME_LATER,

}
