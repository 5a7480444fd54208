/*
 * Publishes a spool message through a ProxyMessageProducer and records the outcome on the
 * SpoolContext; the bean is active when spool.push.strategy is "mq" or unset. push builds the
 * payload, adds hsn and trace id, and derives topic and tag names from the message type through
 * SpoolChannelNaming. It sends through the producer registered for that type, falling back to the
 * Default producer that SpoolProducerBeanRegistry registers, and stores the broker's message id.
 * Any exception inside the try is stored through SysExc, marks the context as failed and returns
 * FALSE.
 */
package com.quanovio.plugin.spool.provider.client.mq;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.model.msg.SpoolPushMsgBo;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.service.base.SysExc;
import com.quanovio.plugin.spool.provider.SpoolPushProvider;
import com.quanovio.plugin.spool.utils.SpoolChannelNaming;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * MQ推送
 *
 */
@Service("mqPushProvider")
@ConditionalOnProperty(prefix = "spool.push", name = "strategy", havingValue = "mq", matchIfMissing = true)
@SuppressWarnings({"all"})
public class SpoolMqPushProvider implements SpoolPushProvider {
    private static final Logger log = LoggerFactory.getLogger(SpoolMqPushProvider.class);

    @Autowired
    private Map<String, ProxyMessageProducer> proxyMessageProducerMap = new ConcurrentHashMap<>();
    @Value("${spool.channel.value.size:200}")
    private int channelValueSize;
    @Value("${spool.jump.push:false}")
    private Boolean jumpPush;

    @Autowired
    private SysExc sysExc;

    @Override
    @SpoolLinkLog
    public Boolean push(SpoolContext spoolContext) {
        SpoolPushMsgBo spoolPushMsgBo = new SpoolPushMsgBo();
        // When the switch equals NO, the JSON array is sent as the result. Otherwise msgData is
        // parsed as a complete SpoolPushMsgBo; this runs before the try, so a parse error reaches
        // the caller.
        if (SpoolConstants.Base.Status.NO.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitch())) {
            spoolPushMsgBo.setResult(spoolContext.getMsgDataJsonArray());
        } else {
            //不为批量的情况，msgData为objectmapper封装过的，不需要再次封装
            spoolPushMsgBo = JSON.parseObject(spoolContext.getMsgData(), SpoolPushMsgBo.class);
        }
        spoolContext.setSpoolPushTime(new Date());
        try {
            //补全Hsn
            String hsn = spoolContext.getMsgHsn();
            String type = spoolContext.getMsgType();
            spoolPushMsgBo.setHsn(spoolContext.getMsgHsn());
            spoolPushMsgBo.setTraceId(spoolContext.getRecheckingId());
            String value = JSON.toJSONString(spoolPushMsgBo);
            // For type "101", the topic is SpoolChannelNaming applied to
            // "DYC_SPOOL_TO_MALL_101_TOPIC", and the tag is built the same way.
            ProxyMessage proxyMessage = new ProxyMessage(
                    SpoolChannelNaming.get(String.format("DYC_SPOOL_TO_MALL_%s_TOPIC", type)),
                    SpoolChannelNaming.get(String.format("DYC_SPOOL_TO_MALL_%s_TAG", type)),
                    value);
            // Skips the send but still marks success, storing "-1" as the message id.
            if (Boolean.TRUE.equals(jumpPush)) {
                spoolContext.setMqMsgId("-1");
                log.info("跳过 MQ 推送！");
            } else {
                ProxyMessageProducer producer = proxyMessageProducerMap.get(String.format("exteriorType%sMqProducer", type));
                // A type such as "7" with no registered producer falls back to
                // "exteriorTypeDefaultMqProducer". If that is missing too, send fails on null and
                // the failure is recorded below.
                if (ObjectUtils.isEmpty(producer)) {
                    log.warn("无定制化Producer:{},使用默认producer", String.format("exteriorType%sMqProducer", type));
                    producer = proxyMessageProducerMap.get(String.format("exteriorType%sMqProducer", "Default"));
                }

                ProxySendResult result = producer.send(proxyMessage);
                // Stores the id the broker returned, not one generated locally.
                spoolContext.setMqMsgId(result.getMsgId());
                log.info("MQ 推送通道：msgId={} hsn={} topic={} tag={} value={}", result.getMsgId(), hsn,
                        proxyMessage.getSubject(),
                        proxyMessage.getTag(),
                        value.substring(0, value.length() > channelValueSize ? channelValueSize : value.length()));
            }
            spoolContext.setDataStatus(SpoolBaseRspConstants.NUM_SUCCESS);
            return Boolean.TRUE;
        } catch (Exception e) {
            SpoolExcBo spoolExcBo = new SpoolExcBo();
            spoolExcBo.setFormat("消息推送环节异常！ ex:{}");
            spoolExcBo.setExc(e);
            spoolExcBo.setMsgHsn(spoolContext.getMsgHsn());
            spoolExcBo.setMsgType(spoolContext.getMsgType());
            // Index 1 of the stack trace is the running method, so the origin is "push".
            spoolExcBo.setOrigin(Thread.currentThread().getStackTrace()[1].getMethodName());
            spoolExcBo.setMsgId(spoolContext.getMsgId());
            spoolExcBo.setExcCtx(JSON.toJSONString(spoolPushMsgBo).getBytes(StandardCharsets.UTF_8));
            sysExc.inStorage(spoolExcBo, e.getMessage());
            spoolContext.setDataStatus(SpoolBaseRspConstants.PUSH_FAILUR);
            spoolContext.setErrorReason(String.format("消息推送环节异常！ ex:%s", e.getMessage()));
            log.error(e.getMessage(), e);
            return Boolean.FALSE;
        }
    }

}
