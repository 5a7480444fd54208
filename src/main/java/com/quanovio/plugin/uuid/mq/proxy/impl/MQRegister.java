/*
 * Contract for a registrar: consumer registration, lifecycle calls and a strategy-name check.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

public interface MQRegister {

	void register(ConsumerRegisterInfo registryInfo);

	void shutdown();

	void startup();
	
	boolean support(String strategy);
}
