/*
 * Routes HSN management calls to AbilityManageHsnService, one endpoint per service method: adding
 * a service, adding or deleting a mapping, selecting with an AbilitySelectHsnReqBo, and listing
 * mappings. Every handler follows the same steps: it takes the JSON request body, calls the
 * service, then serializes the SpoolRspBo and parses it into a SpoolFormatRspBo of the same
 * payload type. No state is kept between requests beyond the injected service.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.model.req.AbilityManageHsnReqBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySelectHsnReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.AbilityManageHsnService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 服务创建 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/manageHsn")
public class AbilityManageHsnController {
    @Autowired
    private AbilityManageHsnService abilityManageHsnService;

    /**
     * The add and addMapping endpoints both take AbilityManageHsnReqBo and differ only in the
     * service method they call; add yields a JSONObject result and addMapping yields a String.
     */
    @RequestMapping(value = "/add")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONObject> doAddService(@RequestBody AbilityManageHsnReqBo reqBo) {
        SpoolRspBo<JSONObject> spoolRspBo = abilityManageHsnService.doAddService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<JSONObject>>() {
        });
    }

    @RequestMapping(value = "/addMapping")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doAddMappingService(@RequestBody AbilityManageHsnReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilityManageHsnService.doAddMappingService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    @RequestMapping(value = "/deleteMapping")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doDelMappingService(@RequestBody AbilityManageHsnReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilityManageHsnService.doDelMappingService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    /**
     * This is the only handler that takes AbilitySelectHsnReqBo; its JSONArray result stays
     * untyped after conversion.
     */
    @RequestMapping(value = "/selectHsn")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONArray> doSelectHsnService(@RequestBody AbilitySelectHsnReqBo reqBo) {
        SpoolRspBo<JSONArray> spoolRspBo = abilityManageHsnService.doSelectHsnService(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<JSONArray>>() {
        });
    }

    @RequestMapping(value = "/selectMappingList")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<List<SpoolHsnMappingPo>> doSelectMappingListService(@RequestBody AbilityManageHsnReqBo reqBo) {
        SpoolRspBo<List<SpoolHsnMappingPo>> spoolRspBo = abilityManageHsnService.doSelectMappingListService(reqBo);
        // The anonymous TypeReference subclass keeps the full generic type at runtime, so each
        // list element is parsed into a SpoolHsnMappingPo instead of a generic JSONObject.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<List<SpoolHsnMappingPo>>>() {
        });
    }

}
