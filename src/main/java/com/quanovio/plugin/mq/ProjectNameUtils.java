/*
 * Holds the flag telling MqCunsumerSubscribe whether to skip the listed consumer ids.
 */
package com.quanovio.plugin.mq;

public final class ProjectNameUtils {
	private  boolean isNeed;

	public void setNeed(boolean isNeed) {
		this.isNeed = isNeed;
	}
	
	public boolean isNeedExcludeMqConsumer(){
		return isNeed;
	}
	
	
	
}
