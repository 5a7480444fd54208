/*
 * Contract for consumer registrars chosen by strategy name, with a startup and shutdown lifecycle.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;

public interface MQRegister {

    void register(ConsumerRegisterInfo cri, ApolloConfigVO apolloConfigVO);

    boolean support(String strategy);

    void startup();

    void shutdown();
}
