/*
 * Manages xxl-job tasks for the spool. One endpoint deletes a task job and one adds a task job;
 * both take AbilitySpoolToXxlJobReqBo and delegate to AbilitySpoolToXxlJobService. Each converts
 * the returned SpoolRspBo<String> into a SpoolFormatRspBo<String> by a JSON round trip.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolToXxlJobReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.AbilitySpoolToXxlJobService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 摘要 xxl-job任务 请求处理类
 *
 */
@RestController
@RequestMapping("${ability.context}/spool/toXxlJob")
public class AbilitySpoolToXxlJobController {
    @Autowired
    private AbilitySpoolToXxlJobService abilitySpoolToXxlJobService;

    /**
     * The handler named doAddService serves deleteTaskJob and calls doDeleteTaskJob; clients reach
     * it by the path, not by the Java method name.
     */
    @RequestMapping(value = "/deleteTaskJob")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doAddService(@RequestBody AbilitySpoolToXxlJobReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilitySpoolToXxlJobService.doDeleteTaskJob(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    /**
     * Likewise, doAddMappingService serves addTaskJob and calls doAddTaskJob.
     */
    @RequestMapping(value = "/addTaskJob")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> doAddMappingService(@RequestBody AbilitySpoolToXxlJobReqBo reqBo) {
        SpoolRspBo<String> spoolRspBo = abilitySpoolToXxlJobService.doAddTaskJob(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
