package com.quanovio.plugin.mq.proxy;

import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;

import lombok.Getter;
import lombok.Setter;

import java.util.Properties;

/**
 * Message config set from bean definitions: the id is the producer or consumer group.
 */
@Getter
@Setter
public class DefaultProxyMessageConfig implements ProxyMessageConfig {

    private String id;

    private String subject;

    private String[] tags;

    private String queueName;

    private String strategy;

    private Properties properties = new Properties();

    /**
     * What every sender makes a producer for and every consumer register takes.
     */
    private ProxyMessageType[] messageTypes = {ProxyMessageType.SYNCHRONIZATION, ProxyMessageType.ASYNCHRONOUS,
            ProxyMessageType.ONEWAY, ProxyMessageType.TRANSACTION};

    @Override
    public ProxyMessageType[] supportMessageTypes() {
        return messageTypes;
    }
}
