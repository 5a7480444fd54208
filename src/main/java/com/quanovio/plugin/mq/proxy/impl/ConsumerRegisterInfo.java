/*
 * Holds one consumer registration of the kind MQRegister.register takes: subject, tag set, message
 * types, consumer wrappers, queue name, user-supplied consumer id and extra properties. All of
 * them are fixed at construction and only read back through the getters. The set, array and
 * Properties references are stored as passed, so later changes the caller makes to them show
 * through here.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;

import java.util.Properties;
import java.util.Set;

/**
 * 消费者注册信息
 */
public class ConsumerRegisterInfo {

	/**
	 * 监听的主题
	 */
	private final String subject;

	/**
	 * 监听的标签，如果订阅所有消息，则值为 * 
	 */
	private final Set<String> tags;

	/**
	 * 监听的消息类型
	 */
	private final ProxyMessageType[] messageTypes;

	/**
	 * 本次注册的消费者包装列表
	 */
	private final Set<IProxyMessageConsumerWrapper> consumerWrappers;

	/**
	 * 拓展属性
	 */
	private final Properties properties;

	/**
	 * 用户指定的消费者id
	 */
	private final String cid;

	/**
	 * 消息队列的名称
	 */
	private final String queueName;

	public ConsumerRegisterInfo(String cid, String subject, Set<String> tags, ProxyMessageType[] messageTypes,
								Set<IProxyMessageConsumerWrapper> consumerWrappers, Properties properties, String queueName) {
		this.subject = subject;
		this.tags = tags;
		this.messageTypes = messageTypes;
		this.consumerWrappers = consumerWrappers;
		// A null properties argument becomes an empty Properties, so getProperties never returns
		// null; every other argument is stored as given, null included.
		this.properties = (properties == null ? new Properties() : properties);
		this.cid = cid;
		this.queueName = queueName;
	}

	public String getSubject() {
		return subject;
	}

	public Set<String> getTags() {
		return tags;
	}

	public ProxyMessageType[] getMessageTypes() {
		return messageTypes;
	}

	public Set<IProxyMessageConsumerWrapper> getConsumerWrappers() {
		return consumerWrappers;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getCid() {
		return cid;
	}

	public String getQueueName() {
		return queueName;
	}

}
