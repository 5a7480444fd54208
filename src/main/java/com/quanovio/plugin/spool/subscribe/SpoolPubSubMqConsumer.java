/*
 * Receives proxy MQ messages, turns each JSON body into a push message object enriched with the
 * transport metadata, and hands it to whichever handler bean is named spoolAbilityDealMsg. The
 * application context must be set through the setter before messages arrive, since the handler is
 * looked up on each message.
 */
package com.quanovio.plugin.spool.subscribe;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.mq.proxy.DefaultProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;
import com.quanovio.plugin.spool.api.SpoolAbilityDealMsgService;
import com.quanovio.plugin.spool.model.msg.SpoolPushMsgBo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class SpoolPubSubMqConsumer extends DefaultProxyMessageConfig implements ProxyMessageConsumer {

    private static final Logger log = LoggerFactory.getLogger(SpoolPubSubMqConsumer.class);

    private ApplicationContext applicationContext;

    @Override
    public ProxyConsumerStatus onMessage(ProxyMessage message) {
        try {
            log.info("监听到推送消息，TOPIC:{} MsgId:{}", message.getSubject(), message.getMessageId());
            // The metadata setters below overwrite any same-named values parsed from the body.
            SpoolPushMsgBo spoolPushMsgBo = JSON.parseObject(message.getContent(), SpoolPushMsgBo.class);

            spoolPushMsgBo.setMqMsgId(message.getMessageId());
            spoolPushMsgBo.setSubject(message.getSubject());
            spoolPushMsgBo.setTag(message.getTag());
            spoolPushMsgBo.setQueueName(message.getQueueName());
            spoolPushMsgBo.setDelaySendTime(message.getDelaySendTime());


            // Looking the bean up on each message means whatever bean holds this name in the
            // context handles the message.
            SpoolAbilityDealMsgService spoolAbilityDealMsgService = applicationContext.getBean("spoolAbilityDealMsg",SpoolAbilityDealMsgService.class) ;
            spoolAbilityDealMsgService.doService(spoolPushMsgBo);
        } catch (Exception e) {
            // Any exception from parsing, enrichment, lookup or handling asks for redelivery later
            // instead of acknowledging the message.
            log.error("消息处理异常:" + e.getMessage(),e);
            return ProxyConsumerStatus.RECONSUME_LATER;
        }
        // Success is reported whenever no exception was thrown, whatever the handler returned.
        return ProxyConsumerStatus.CONSUME_SUCCESS;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
