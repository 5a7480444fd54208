/*
 * Accepts receipt requests at the receipt/do path and passes them to SpoolAbilityReceiptService,
 * which comes from the api package rather than an mvc service. The SpoolRspBo it returns is turned
 * into a SpoolFormatRspBo<String> by serializing it to JSON and parsing it back, so only
 * properties whose names match survive.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.api.SpoolAbilityReceiptService;
import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 回执 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/receipt")
public class AbilityReceiptController {
    @Autowired
    private SpoolAbilityReceiptService spoolAbilityReceiptService;

    /**
     * No HTTP method is given, so the mapping answers any method.
     */
    @RequestMapping(value = "/do")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doService(@RequestBody SpoolAbilityReceiptReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = spoolAbilityReceiptService.doService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
