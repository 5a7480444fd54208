/*
 * Holds the settings for one consumer registration: subject, tags, message types, consumer
 * wrappers, properties, cid and queue name. The values are fixed at construction and read back
 * through getters. The constructor stores each collection and the array as a reference without
 * copying them, so the object is only as immutable as the values it is given.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;

import java.util.Properties;
import java.util.Set;

public class ConsumerRegisterInfo {

    private final String subject;

    private final Set<String> tags;

    private final ProxyMessageType[] messageTypes;

    private final Set<IProxyMessageConsumerWrapper> consumerWrappers;

    private final Properties properties;

    private final String cid;

    private final String queueName;

    public ConsumerRegisterInfo(String cid, String subject, Set<String> tags,
                                ProxyMessageType[] messageTypes,
                                Set<IProxyMessageConsumerWrapper> consumerWrappers,
                                Properties properties,
                                String queueName) {
        this.subject = subject;
        this.tags = tags;
        this.messageTypes = messageTypes;
        this.consumerWrappers = consumerWrappers;
        // A null properties argument becomes an empty Properties, so getProperties never returns
        // null; every other argument is stored as given, nulls included.
        this.properties = properties == null ? new Properties() : properties;
        this.cid = cid;
        this.queueName = queueName;
    }

    public String getSubject() {
        return subject;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Returns the array field itself, so a caller who writes to its elements changes what this
     * object reports.
     */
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
