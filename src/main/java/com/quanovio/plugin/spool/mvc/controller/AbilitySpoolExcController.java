/*
 * Exposes two endpoints over spool execution exceptions handled by AbilitySpoolExcService: one
 * removes them all, and the other queries them using an AbilitySpoolExcReqBo body. Both convert
 * the service's SpoolRspBo into a SpoolFormatRspBo through fastjson serialization and parsing.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolExcReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.AbilitySpoolExcService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 spool执行异常管理
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/executeExc")
public class AbilitySpoolExcController {
    @Autowired
    private AbilitySpoolExcService abilitySpoolExcService;

    /**
     * Takes no request body, so any call to this path invokes the bulk delete with no parameters
     * or conditions.
     */
    @RequestMapping("/deleteAll")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doDeleteAllService() {
        SpoolRspBo<String> spoolRspBo = abilitySpoolExcService.doDeleteAllService();
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    @RequestMapping("/select")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONArray> doSelectService(@RequestBody AbilitySpoolExcReqBo reqBo) {
        // The JSONArray result passes through as untyped JSON; its element structure is whatever
        // the service built.
        SpoolRspBo<JSONArray> spoolRspBo = abilitySpoolExcService.doSelectService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<JSONArray>>() {
        });
    }
}
