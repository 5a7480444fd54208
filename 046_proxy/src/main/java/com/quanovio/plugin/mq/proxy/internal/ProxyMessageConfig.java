/*
 * Subscription settings a consumer exposes: subject, tags, accepted message types, routing
 * strategy and extra properties.
 */
package com.quanovio.plugin.mq.proxy.internal;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;

import java.util.Properties;

public interface ProxyMessageConfig {

	public String getSubject();								// 订阅的主题

	public String[] getTags();									// 订阅的主题下的标签

	public ProxyMessageType[] supportMessageTypes();				// 支持的消息类型，按照需求，可以配置多个

	public String getStrategy();								// 路由策略

	public Properties getProperties();						// 配置属性
}
