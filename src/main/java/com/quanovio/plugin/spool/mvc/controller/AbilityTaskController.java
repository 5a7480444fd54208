/*
 * Accepts task requests at the task/do path and runs them through AbilityTaskService.doTask. The
 * service's SpoolRspBo<String> is written to JSON and read back as a SpoolFormatRspBo<String>,
 * which keeps only the properties whose names the two types share.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.req.SpoolAbilityTaskReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityTaskService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 任务 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/task")
public class AbilityTaskController {
    @Autowired
    private AbilityTaskService abilityTaskService;

    /**
     * Because the mapping names no HTTP method, both GET and POST reach doTask, though the body
     * must still bind to SpoolAbilityTaskReqBo.
     */
    @RequestMapping(value = "/do")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doTask(@RequestBody SpoolAbilityTaskReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilityTaskService.doTask(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
