/*
 * Serves create, read, update, delete, enable and disable endpoints for message task rules,
 * forwarding each call to SpoolTaskRulesManageService. The paged query puts its result into the
 * SpoolFormatRspBo envelope through the success factory. Every other service reply is a
 * SpoolRspBo, and a fastjson serialize-then-parse pass turns it into that envelope by matching
 * property names.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolTaskRulesReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolTaskRulesManageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/taskRules")
public class SpoolTaskRulesManageController {

    /**
     * Field injection means Spring sets the service after construction, so the controller only
     * works as a Spring-managed bean.
     */
    @Autowired
    private SpoolTaskRulesManageService spoolTaskRulesManageService;

    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<MsgTaskRulesPo>> selectPage(@RequestBody SpoolTaskRulesReqBo reqBo) {
        SpoolRspPage<MsgTaskRulesPo> spoolRspPage = spoolTaskRulesManageService.selectPage(reqBo);
        // The page's content is not inspected, so an empty page still goes out through the success
        // factory.
        return SpoolFormatRspBo.success(spoolRspPage);
    }

    @RequestMapping("/selectAllEnabled")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<List<MsgTaskRulesPo>> selectAllEnabled() {
        SpoolRspBo<List<MsgTaskRulesPo>> spoolRspBo = spoolTaskRulesManageService.selectAllEnabled();
        // Because fastjson builds a new SpoolFormatRspBo from text, each MsgTaskRulesPo in the
        // list is a fresh object rather than the instance the service returned.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<List<MsgTaskRulesPo>>>(){});
    }

    /**
     * msgTaskId is a required request parameter by Spring's default, so omitting it fails the
     * request before the service is reached.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<MsgTaskRulesPo> selectById(@RequestParam String msgTaskId) {
        SpoolRspBo<MsgTaskRulesPo> spoolRspBo = spoolTaskRulesManageService.selectById(msgTaskId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<MsgTaskRulesPo>>(){});
    }

    /**
     * The body is bound onto MsgTaskRulesPo exactly as sent, so any check of its fields is up to
     * the service.
     */
    @RequestMapping("/add")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> add(@RequestBody MsgTaskRulesPo msgTaskRulesPo) {
        SpoolRspBo<String> spoolRspBo = spoolTaskRulesManageService.add(msgTaskRulesPo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/update")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> update(@RequestBody MsgTaskRulesPo msgTaskRulesPo) {
        SpoolRspBo<String> spoolRspBo = spoolTaskRulesManageService.update(msgTaskRulesPo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    /**
     * Delete, enable and disable all take only the task id and return the service's string result
     * through the same JSON copy.
     */
    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String msgTaskId) {
        SpoolRspBo<String> spoolRspBo = spoolTaskRulesManageService.deleteById(msgTaskId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/enable")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> enable(@RequestParam String msgTaskId) {
        SpoolRspBo<String> spoolRspBo = spoolTaskRulesManageService.enable(msgTaskId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }

    @RequestMapping("/disable")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> disable(@RequestParam String msgTaskId) {
        SpoolRspBo<String> spoolRspBo = spoolTaskRulesManageService.disable(msgTaskId);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>(){});
    }
}
