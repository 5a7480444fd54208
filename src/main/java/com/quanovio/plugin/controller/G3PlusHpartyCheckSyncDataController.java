/*
 * Exposes three sync endpoints under the sync/g3PlusHPC path: full, incremental, and incremental
 * by ability. Each one passes the request body unchanged to the injected sync service and returns
 * that service's RspBO as is, with no checks or state of its own.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.G3PlusHpartyCheckSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * g3plus 拼装同步数据
 * /sync/g3PlusHPC
 */
@RestController
@RequestMapping("${ability.context}/sync/g3PlusHPC")
public class G3PlusHpartyCheckSyncDataController {

    /**
     * Every endpoint delegates to this single service.
     */
    @Resource
    private G3PlusHpartyCheckSyncDataService g3PlusHpartyCheckSyncDataService;

    /**
     * 全量同步数据
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        // No method is set on the mapping, so any HTTP method reaches it.
        return g3PlusHpartyCheckSyncDataService.syncAllData(syncDataBO);
    }

    /**
     * 增量同步数据
     */
    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return g3PlusHpartyCheckSyncDataService.syncIncrementData(syncDataBO);
    }

    /**
     * 按能力增量同步数据
     */
    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        // Same shape as the other two endpoints.
        return g3PlusHpartyCheckSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }

}
