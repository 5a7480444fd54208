/*
 * Receives sync requests under the configured ability context plus /sync/demo and passes each one
 * straight to DemoPluginSyncService, returning that service's RspBO unchanged. The three POST
 * endpoints cover full sync, incremental sync, and incremental sync scoped to an ability point.
 * All three take the same SyncDataReqBO body, so only the path chooses which service method runs.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.service.sycn.DemoPluginSyncService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The gateways' sync endpoints of the demo plugin (/sync/demo, where the gateway side pulls from).
 */
@RestController
@RequestMapping("${ability.context}/sync/demo")
public class DemoPluginSyncController {

    @Resource
    DemoPluginSyncService demoPluginSyncService;

    // 全量同步
    @PostMapping(value = "/syncAllData")
    @BusiResponseBody
    public RspBO updatePluginToken(@RequestBody SyncDataReqBO syncDataBO){

        return demoPluginSyncService.syncAllData(syncDataBO);
    }

    // 增量同步
    @PostMapping(value = "/syncIncrementData")
    @BusiResponseBody
    public RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO){

        return demoPluginSyncService.syncIncrementData(syncDataBO);
    }

    // 能力点增量同步
    @PostMapping(value = "/syncIncrementDataByAbility")
    @BusiResponseBody
    public RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO){

        return demoPluginSyncService.syncIncrementDataByAbility(syncDataBO);
    }

}
