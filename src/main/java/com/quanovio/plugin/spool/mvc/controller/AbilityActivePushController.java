/*
 * Exposes one HTTP endpoint that hands an active-push request to AbilityActivePushService and
 * returns its result in the SpoolFormatRspBo shape. The path prefix comes from the ability.context
 * property. No method is set on the mappings, so any HTTP method is accepted.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.req.SpoolAbilityActivePushReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityActivePushService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 主动推送 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/active/push")
public class AbilityActivePushController {
    @Autowired
    private AbilityActivePushService abilityActivePushService;

    @RequestMapping(value = "/do")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doActivePush(@RequestBody SpoolAbilityActivePushReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilityActivePushService.doActivePush(reqBo);
        // Converts by a fastjson round trip, so values carry over only where the JSON property
        // names of the two types match.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
