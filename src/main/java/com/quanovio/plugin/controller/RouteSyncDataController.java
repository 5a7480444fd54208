/*
 * Exposes three POST endpoints under /sync/route, each binding the JSON request body to a
 * SyncDataReqBO and passing it unchanged to RouteSyncDataService, whose RspBO is returned
 * directly; the controller holds no state and adds no validation.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.RouteSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sync/route")
public class RouteSyncDataController {

    @Resource
    private RouteSyncDataService routeSyncDataService;

    /**
     * 同步数据 全量同步
     */
    @PostMapping(value = "/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        return routeSyncDataService.syncAllData(syncDataBO);
    }

    /**
     * 同步数据 增量同步
     */
    @PostMapping(value = "/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return routeSyncDataService.syncIncrementData(syncDataBO);
    }

    /**
     * 路由管理同步数据
     */
    @PostMapping(value = "/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        // The body goes to the ability-based incremental sync, not to the plain incremental path
        // above.
        return routeSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
