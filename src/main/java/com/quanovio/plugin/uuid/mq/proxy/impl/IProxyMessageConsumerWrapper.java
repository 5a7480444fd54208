/*
 * Consumer type that adds needWrapper, a yes/no check taking a topic and sub-expression.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageConsumer;

public interface IProxyMessageConsumerWrapper extends ProxyMessageConsumer {

    boolean needWrapper(String topic, String subExpression);
}
