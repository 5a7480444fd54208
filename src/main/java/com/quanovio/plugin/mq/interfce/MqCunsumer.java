/*
 * Consumer contract: declares a subscription and handles each tagged message.
 */
package com.quanovio.plugin.mq.interfce;

import com.quanovio.plugin.mq.bo.MqSubScribeSingleBO;

public interface MqCunsumer {

	MqSubScribeSingleBO subscribe();
	
	void execute(String tag, Object message);
}
