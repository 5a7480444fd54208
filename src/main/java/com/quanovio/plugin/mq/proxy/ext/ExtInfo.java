/*
 * A single factory method through which a strategy builds its producer from a message config and a
 * map from message type to tag set.
 */
package com.quanovio.plugin.mq.proxy.ext;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;

import java.util.Map;
import java.util.Set;

/**
 * How a strategy makes its sender.
 */
@FunctionalInterface
public interface ExtInfo {

    ProxyMessageProducerEx newProducer(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping);
}
