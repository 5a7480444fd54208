/*
 * Registers no consumers for the default strategy. register, startup, shutdown and
 * setApplicationContext have empty bodies, so registering touches no broker and keeps no state;
 * the strategy check is the only working behaviour.
 */
package com.quanovio.plugin.mq.proxy.ext.defaultmq;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultMqMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    /**
     * Accepts any consumer info and config without checking its message types or tags.
     */
    @Override
    public void register(ConsumerRegisterInfo consumerRegisterInfo, ApolloConfigVO apolloConfigVO) {

    }

    @Override
    public void startup(){

    }

    @Override
    public void shutdown(){

    }



    @Override
    public boolean support(String strategy){
        return strategySupported(strategy);
    }

    /**
     * Static so the check can be made without an instance; support delegates here, and the answer
     * comes entirely from Strategy.isDefaultMQ.
     */
    public static boolean strategySupported(String strategy){
        return Strategy.isDefaultMQ(strategy);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException{
    }

    private boolean supportConcurrently(ProxyMessageType messageType){
    	return ProxyMessageType.ASYNCHRONOUS == messageType ||
                ProxyMessageType.SYNCHRONIZATION == messageType ||
                ProxyMessageType.ONEWAY == messageType ||
                ProxyMessageType.TRANSACTION == messageType;
    }
}
