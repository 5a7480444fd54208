/*
 * Provides create, read, update and delete endpoints for message group rules under
 * /spool/groupRules, keyed by msgTypeGroupId, and each delegates to the group rules manage
 * service. add and update bind the whole rule entity from the JSON body and pass it straight
 * through, so any validation or id handling is left to the service. Every reply except the page
 * listing is converted by a fastjson serialize-and-parse round trip into the web response type.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.MsgGroupRulesReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolMsgGroupRulesManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/groupRules")
public class SpoolMsgGroupRulesManageController {

    @Autowired
    private SpoolMsgGroupRulesManageService spoolMsgGroupRulesManageService;

    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<MsgGroupRulesPo>> selectPage(@RequestBody MsgGroupRulesReqBo reqBo) {
        // The page carries no status of its own, so it is wrapped as a success whenever the
        // service returns normally.
        SpoolRspPage<MsgGroupRulesPo> rspPage = spoolMsgGroupRulesManageService.selectPage(reqBo);
        return SpoolFormatRspBo.success(rspPage);
    }

    /**
     * msgTypeGroupId is a required request parameter, and a call without it is rejected by Spring
     * before the service runs.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<MsgGroupRulesPo> selectById(@RequestParam String msgTypeGroupId) {
        SpoolRspBo<MsgGroupRulesPo> rspBo = spoolMsgGroupRulesManageService.selectById(msgTypeGroupId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<MsgGroupRulesPo>>() {});
    }

    /**
     * The JSON body is bound directly to the persistence entity, so that entity's field names
     * define the accepted request shape.
     */
    @RequestMapping("/add")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> add(@RequestBody MsgGroupRulesPo po) {
        SpoolRspBo<String> rspBo = spoolMsgGroupRulesManageService.add(po);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    /**
     * Uses the same binding as add; which stored rule is changed is decided by the service from
     * the entity it receives.
     */
    @RequestMapping("/update")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> update(@RequestBody MsgGroupRulesPo po) {
        SpoolRspBo<String> rspBo = spoolMsgGroupRulesManageService.update(po);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    /**
     * A missing msgTypeGroupId is rejected during binding; the reply status otherwise comes from
     * the service through the JSON conversion.
     */
    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String msgTypeGroupId) {
        SpoolRspBo<String> rspBo = spoolMsgGroupRulesManageService.deleteById(msgTypeGroupId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }
}
