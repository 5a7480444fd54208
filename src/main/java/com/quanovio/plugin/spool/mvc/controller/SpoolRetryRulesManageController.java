/*
 * Exposes HTTP endpoints for managing retry rules, and each handler passes its input straight to
 * the injected SpoolRetryRulesManageService. The paged query wraps the service's page through
 * SpoolFormatRspBo.success. Every other handler gets a SpoolRspBo from the service and copies it
 * into the SpoolFormatRspBo envelope with fastjson, serializing it to text and parsing that text
 * back as the target type.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolRetryRulesReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolRetryRulesManageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route here sits under the value of the ability.context property, so changing that setting
 * moves the whole set of paths.
 */
@RestController
@RequestMapping("${ability.context}/spool/retryRules")
public class SpoolRetryRulesManageController {

    @Autowired
    private SpoolRetryRulesManageService spoolRetryRulesManageService;


    /**
     * No method attribute is given, so this mapping, like each one in the class, answers any HTTP
     * method.
     */
    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<SpoolRetryRulesPo>> selectPage(@RequestBody SpoolRetryRulesReqBo reqBo) {
        SpoolRspPage<SpoolRetryRulesPo> spoolRspPage = spoolRetryRulesManageService.selectPage(reqBo);
        // The page goes through the success factory whatever it contains, instead of being copied
        // through JSON like the other results.
        return SpoolFormatRspBo.success(spoolRspPage);
    }

    @RequestMapping("/selectAllEnabled")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<List<SpoolRetryRulesPo>> selectAllEnabled() {
        SpoolRspBo<List<SpoolRetryRulesPo>> spoolRspBo = spoolRetryRulesManageService.selectAllEnabled();
        // The round trip copies the service result by JSON property name: properties the target
        // type lacks are dropped and those the source lacks keep their defaults, so renaming a
        // field on either class changes the response.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<List<SpoolRetryRulesPo>>>(){});
    }

    /**
     * retryRuleId is required by Spring's default, so a request without it is rejected before the
     * service runs.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRetryRulesPo> selectById(@RequestParam String retryRuleId) {
        SpoolRspBo<SpoolRetryRulesPo> spoolRspBo = spoolRetryRulesManageService.selectById(retryRuleId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<SpoolRetryRulesPo>>(){});
    }

    /**
     * The request body binds straight onto the persistence object, so whatever properties the
     * client sends reach the service's add as they are.
     */
    @RequestMapping("/add")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> add(@RequestBody SpoolRetryRulesPo retryRulesPo) {
        SpoolRspBo<String> spoolRspBo = spoolRetryRulesManageService.add(retryRulesPo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/update")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> update(@RequestBody SpoolRetryRulesPo retryRulesPo) {
        SpoolRspBo<String> spoolRspBo = spoolRetryRulesManageService.update(retryRulesPo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String retryRuleId) {
        SpoolRspBo<String> spoolRspBo = spoolRetryRulesManageService.deleteById(retryRuleId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    /**
     * Only the id is passed; whether the rule exists or is already enabled is left to the service,
     * whose reply comes back through the same JSON copy.
     */
    @RequestMapping("/enable")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> enable(@RequestParam String retryRuleId) {
        SpoolRspBo<String> spoolRspBo = spoolRetryRulesManageService.enable(retryRuleId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/disable")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> disable(@RequestParam String retryRuleId) {
        SpoolRspBo<String> spoolRspBo = spoolRetryRulesManageService.disable(retryRuleId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }
}
