package com.quanovio.atp.base.gemini.service;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.gemini.model.AbilityGeminiSendMsgReqBo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform base library's alert sender: the alert channel is outside this
 * program, so the message is written to the log and acknowledged.
 */
@Service
public class AbilityGeminiService {

    private static final Logger log = LogManager.getLogger(AbilityGeminiService.class);

    public JSONObject sendMessage(AbilityGeminiSendMsgReqBo reqBo) {
        log.info("告警消息: {}", JSONObject.toJSONString(reqBo));
        JSONObject rsp = new JSONObject();
        rsp.put("code", "0");
        rsp.put("message", "已记录");
        return rsp;
    }
}
