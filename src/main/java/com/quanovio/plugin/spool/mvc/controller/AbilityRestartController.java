/*
 * Lets a caller trigger a restart by hand. The push endpoint passes the request body to
 * AbilityRestartService.manualRestart and reshapes the returned SpoolRspBo into a
 * SpoolFormatRspBo<String> through a JSON round trip.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.req.SpoolAbilityRestartReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityRestartService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 重试 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/restart")
public class AbilityRestartController {
    @Autowired
    private AbilityRestartService abilityRestartService;

    @RequestMapping(value = "/push")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doService(@RequestBody SpoolAbilityRestartReqBo reqBo) {
        // The endpoint resolves to restart/push under the ability.context prefix and calls the
        // service's manualRestart.
        SpoolRspBo<String> spoolRspBo = abilityRestartService.manualRestart(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
