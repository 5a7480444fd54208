/*
 * Receives the message a service provider sends after production, at the configured ability
 * context plus /spool/ability/after/do. It hands that message to the after-service and returns the
 * reply, re-read through a fastjson round trip as the web response type. It shares its base path
 * with the before-controller, and only the /after sub-path separates their endpoints.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.api.SpoolAbilityAfterService;
import com.quanovio.plugin.spool.model.req.SpoolAbilityAfterReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/ability")
public class SpoolAbilityAfterController {

    @Autowired
    private  SpoolAbilityAfterService spoolAbilityAfterService;

    /**
     * 处理服务提供方生产完成后，返回的信息
     */
    @SpoolBusiResponseBody
    @RequestMapping("/after/do")
    public SpoolFormatRspBo<String> after(@RequestBody SpoolAbilityAfterReqBo reqBo) {

        // The request body is bound from JSON into the request object, and the typed String reply
        // is converted field by field, by name, in the return statement.
        SpoolRspBo<String> rspBo = spoolAbilityAfterService.doService(reqBo);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }
}
