/*
 * Sends a spool message as a JSON POST to an HTTP endpoint and records the outcome on the
 * SpoolContext; the bean exists only when spool.push.strategy is "http". push builds a
 * SpoolPushMsgBo in one of three ways, chosen by the batch switch and the data origin. It then
 * stamps the push time, hsn, trace id, subject, tag and a generated message id, and posts the
 * result unless jump-push is on. A non-200 status or a reply whose code is not "0" becomes a
 * DycSpoolException. Any exception inside the try is stored through SysExc, marks the context as
 * failed and returns FALSE.
 */
package com.quanovio.plugin.spool.provider.client.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.config.SpoolNodeConfig;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.model.msg.SpoolPushMsgBo;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.service.base.SysExc;
import com.quanovio.plugin.spool.provider.SpoolPushProvider;
import com.quanovio.plugin.spool.utils.HttpUtil;
import com.quanovio.plugin.spool.utils.SpoolSequence;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * HTTP 推送
 *
 */
@Service("httpPushProvider")
@ConditionalOnProperty(prefix = "spool.push", name = "strategy", havingValue = "http")
public class SpoolHttpPushProvider implements SpoolPushProvider {
    private static final Logger log = LoggerFactory.getLogger(SpoolHttpPushProvider.class);
    /**
     * Fallback endpoint, used only when the task rule has no push path; the empty default makes
     * the push fail when neither is set.
     */
    @Value("${spool.push.http.path:}")
    private String pushPath;
    /**
     * Sleep length in milliseconds, parsed with Long.parseLong only when a sleep actually happens.
     */
    @Value("${spool.push.sleepTime:500}")
    private String pushSleep;
    /**
     * A sleep happens only when this equals String.valueOf(SpoolConstants.Base.Status.NO).
     */
    @Value("${spool.push.sleepSwitch:0}")
    private String sleepSwitch;
    /**
     * Comma-separated message types to sleep after, or "*" for every type.
     */
    @Value("${spool.push.sleepType:5}")
    private String sleepType;
    /**
     * Maximum number of characters of the serialized payload written to the log.
     */
    @Value("${spool.channel.value.size:200}")
    private int channelValueSize;
    /**
     * When true, no request is sent, yet the push still counts as success with message id "-1".
     */
    @Value("${spool.jump.push:false}")
    private Boolean jumpPush;
    @Autowired
    private SysExc sysExc;

    @Override
    @SpoolLinkLog
    public Boolean push(SpoolContext spoolContext) {
        SpoolPushMsgBo spoolPushMsgBo = new SpoolPushMsgBo();
        // Any batch-switch value other than OFF takes the batch path. An empty array wraps the
        // parsed msgData as a single element. A non-empty array overwrites msgData with the
        // array's JSON, so the stored data matches what is sent. This code runs before the try, so
        // a non-numeric msgType reaches the caller instead of being recorded.
        if (!SpoolConstants.Base.Status.OFF.equals(spoolContext.getMsgTaskRulesPo().getMsgBatchSwitch())) {
            JSONArray array = spoolContext.getMsgDataJsonArray();
            if(ObjectUtils.isEmpty(array)){
                array = new JSONArray();
                array.add(JSON.parseObject(spoolContext.getMsgData()));
            }else{
                spoolContext.setMsgData(JSON.toJSONString(array));
            }
            spoolPushMsgBo.setResult(array);
            String type = spoolContext.getMsgType();
            spoolPushMsgBo.setType(Integer.parseInt(type));
        }else if("ACTIVE_PUSH".equals(spoolContext.getDataOrigin())){

                spoolPushMsgBo.setType(Integer.parseInt(spoolContext.getMsgType()));
                spoolPushMsgBo.setResult(spoolContext.getMsgData());

        }else {
            //不为批量的情况，msgData为objectmapper封装过的，不需要再次封装
            spoolPushMsgBo = JSON.parseObject(spoolContext.getMsgData(), SpoolPushMsgBo.class);
        }
        // Stamped before the try, so the push time is recorded even when the push fails.
        spoolContext.setSpoolPushTime(new Date());
        try {
            //补全Hsn
            String hsn = spoolContext.getMsgHsn();
            String type = spoolContext.getMsgType();
            spoolPushMsgBo.setHsn(spoolContext.getMsgHsn());
            spoolPushMsgBo.setTraceId(spoolContext.getRecheckingId());
            // Type "5" gives "DYC_SPOOL_TO_MALL_5_TOPIC"; these names are not passed through
            // SpoolChannelNaming as they are in the MQ provider.
            spoolPushMsgBo.setSubject(String.format("DYC_SPOOL_TO_MALL_%s_TOPIC", type));
            spoolPushMsgBo.setTag(String.format("DYC_SPOOL_TO_MALL_%s_TAG", type));
            // The id is set on the payload before serialization, so the posted body carries the
            // same id later stored on the context.
            String mqMsgId = SpoolNodeConfig.getContainerName() + "-" + SpoolSequence.nextId();
            spoolPushMsgBo.setMqMsgId(mqMsgId);
            String value = JSON.toJSONString(spoolPushMsgBo);
            if (Boolean.TRUE.equals(jumpPush)) {
                spoolContext.setMqMsgId("-1");
                log.info("跳过 HTTP 推送！");
            } else {
                //doPostJson
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type","application/json;charset=UTF-8");
                // 优先使用任务规则配置的推送地址
                String path = StringUtils.isNotBlank(spoolContext.getMsgTaskRulesPo().getMsgTaskPushPath()) ? spoolContext.getMsgTaskRulesPo().getMsgTaskPushPath() : pushPath;
                if (StringUtils.isBlank(path)) {
                    throw new DycSpoolException("HTTP推送客户端配置地址为空");
                }
                log.info("推送地址：{}", path);
                try {
                    // The callback gets the HTTP status and the response body. Its exceptions
                    // escape doPostJson and are handled by the catch below.
                    HttpUtil.doPostJson(path, value, (status, map) -> {
                        if (status != HttpStatus.OK.value()) {
                            throw new DycSpoolException(SpoolCodeMsg.EXT_REQUEST_FAILED.getMessage() + status);
                        } else {
                            log.info("推送返回：{}", map);
                            try {
                                //非法时 内容无法解析，抛出异常
                                JSONObject rsp = JSON.parseObject(map);
                                if(ObjectUtils.isEmpty(rsp.get("code"))){
                                    throw new DycSpoolException("返回异常:" + rsp);
                                }
                                // The endpoint must answer with code "0" for the push to count as
                                // success.
                                if(!rsp.getString("code").equals("0")){
                                    throw new DycSpoolException("返回异常:" + rsp.getString("message"));
                                }
                            }catch (Exception e){
                                throw new DycSpoolException("返回异常:" + map);
                            }
                        }
                        return map;
                    },headerMap);
                } catch (Exception e) {
                    // Response errors already raised as DycSpoolException pass through unchanged;
                    // any other failure from the HTTP call is logged with the path and wrapped.
                    if (e instanceof DycSpoolException){
                        throw e;
                    }else {
                        log.error("落地调用异常:{} 地址:{}", e.getMessage(), path, e);
                        throw new DycSpoolException("落地调用异常:"+e.getMessage()+" 地址:"+path);
                    }

                }
                // Reached only after a successful post, so a failed push never stores the
                // generated id.
                spoolContext.setMqMsgId(mqMsgId);
                // With the default size of 200, a 500-character payload logs only its first 200
                // characters.
                log.info("HTTP 推送消息：msgId={} hsn={} value={}", mqMsgId, hsn, value.substring(0, value.length() > channelValueSize ? channelValueSize: value.length()));
                // With sleepType "5,101" and type "101", the thread sleeps for pushSleep ms. The
                // list is split without trimming, so "5, 101" would not match "101".
                if (sleepSwitch.equals(String.valueOf(SpoolConstants.Base.Status.NO)) && ("*".equals(sleepType) || (StringUtils.isNotBlank(sleepType) && Arrays.asList(sleepType.split(",")).contains(type)))) {
                    try {
                        Thread.sleep(Long.parseLong(pushSleep));
                        log.info("消息{}类型，休眠时间：{}", type, pushSleep);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the push still reports success.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
            }
            spoolContext.setDataStatus(SpoolBaseRspConstants.NUM_SUCCESS);
            return Boolean.TRUE;
        } catch (Exception e) {
            // Records hsn, type, message id and the payload bytes so the failed push can be
            // traced.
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
            log.error(e.getMessage());
            return Boolean.FALSE;
        }
    }
}
