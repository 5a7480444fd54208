/*
 * Acts as the consumer registrar for the default-MQ strategy, where no broker is wired up.
 * Registration, startup, shutdown and context injection all do nothing, and only the strategy
 * check carries logic.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.defaultmq;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.constants.Strategy;
import com.quanovio.plugin.uuid.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.uuid.mq.proxy.impl.MQRegister;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultMqMessageConsumerRegister implements MQRegister, ApplicationContextAware {
    /**
     * Accepts any registration and keeps nothing, so no listener is ever attached.
     */
    @Override
    public void register(ConsumerRegisterInfo registerInfo) {
        // nothing to do
    }

    /**
     * True only for the four listed message types; any other value, null included, gives false.
     */
    private boolean supportConcurrently(ProxyMessageType messageType) {
        return messageType == ProxyMessageType.ASYNCHRONOUS || messageType == ProxyMessageType.SYNCHRONIZATION
            || messageType == ProxyMessageType.ONEWAY || messageType == ProxyMessageType.TRANSACTION;
    }

    @Override
    public boolean support(String strategy) {
        return strategySupported(strategy);
    }

    /**
     * Static so callers can test a strategy string without an instance.
     */
    public static boolean strategySupported(String strategy) {
        return Strategy.isDefaultMQ(strategy);
    }

    @Override
    public void startup() {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    }
}
