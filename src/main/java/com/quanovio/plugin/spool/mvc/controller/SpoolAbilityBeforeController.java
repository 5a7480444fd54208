/*
 * Receives the message a service provider gets before production, at the configured ability
 * context plus /spool/ability/before/do. It passes that message to the before-service and returns
 * the reply, converted by a fastjson serialize-and-parse round trip into the web response type. It
 * shares its base path with the after-controller, and only the /before sub-path keeps their
 * endpoints apart.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.api.SpoolAbilityBeforeService;
import com.quanovio.plugin.spool.model.req.SpoolAbilityBeforeReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/ability")
public class SpoolAbilityBeforeController {

    @Autowired
    private  SpoolAbilityBeforeService spoolAbilityBeforeService;

    /**
     * 处理服务提供方，在生产之前收到的信息
     */
    @SpoolBusiResponseBody
    @RequestMapping("/before/do")
    public SpoolFormatRspBo<String> doService(@RequestBody SpoolAbilityBeforeReqBo reqBo) {

        // The whole JSON body is bound into the request object and passed on unchanged, and the
        // reply status and result come straight from the service.
        SpoolRspBo<String> rspBo = spoolAbilityBeforeService.doService(reqBo);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }
}
