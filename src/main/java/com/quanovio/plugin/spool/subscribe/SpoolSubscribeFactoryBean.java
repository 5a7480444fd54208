/*
 * Builds a SpoolPubSubMqConsumer for one message type as a Spring FactoryBean. Set the type and
 * the application context before getObject runs, because each call reads them to create a new
 * consumer. The consumer's group, topic and tag names are derived from the type through
 * SpoolChannelNaming. isSingleton is not overridden, so Spring's default treats the product as a
 * singleton.
 */
package com.quanovio.plugin.spool.subscribe;

import com.quanovio.plugin.spool.utils.SpoolChannelNaming;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;

/**
 * 按消息类型生成订阅者: 组、主题、标签取 DYC_SPOOL_TO_MALL_<type>_GID/_TOPIC/_TAG
 */
public class SpoolSubscribeFactoryBean implements FactoryBean<SpoolPubSubMqConsumer> {

    private String type;

    private ApplicationContext applicationContext;

    public void setType(String type) {
        this.type = type;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public SpoolPubSubMqConsumer getObject() {
        SpoolPubSubMqConsumer consumer = new SpoolPubSubMqConsumer();
        // For example, type "order" formats to "DYC_SPOOL_TO_MALL_order_GID", which
        // SpoolChannelNaming turns into "DYC_SPOOL_TO_MALL_ORDER_GID". A null type formats as
        // "null" and becomes "NULL".
        consumer.setId(SpoolChannelNaming.get(String.format("DYC_SPOOL_TO_MALL_%s_GID", type)));
        consumer.setSubject(SpoolChannelNaming.get(String.format("DYC_SPOOL_TO_MALL_%s_TOPIC", type)));
        consumer.setTags(new String[]{SpoolChannelNaming.get(String.format("DYC_SPOOL_TO_MALL_%s_TAG", type))});
        consumer.setApplicationContext(applicationContext);
        return consumer;
    }

    @Override
    public Class<?> getObjectType() {
        return SpoolPubSubMqConsumer.class;
    }
}
