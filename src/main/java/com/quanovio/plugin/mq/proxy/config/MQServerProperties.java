package com.quanovio.plugin.mq.proxy.config;

/**
 * One entry of mq.datasource in {@link MQProperties}.
 */
public class MQServerProperties {
}
