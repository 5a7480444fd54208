/*
 * Exposes three sync endpoints: full data, incremental data, and incremental data by ability. Each
 * passes the request body unchanged to MultiHpartyCheckSyncDataService and returns its RspBO as
 * is. No HTTP method is set on these mappings, so each path accepts any method.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.MultiHpartyCheckSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The multiTokenHPC data the gateways pull (026 MultiHpartyCheckPluginSyncData).
 */
@RestController
@RequestMapping("/sync/multiTokenHPC")
public class MultiHpartyCheckSyncDataController {

    @Resource
    private MultiHpartyCheckSyncDataService multiHpartyCheckSyncDataService;

    /**
     * No checks are made here. The service decides what a SyncDataReqBO must hold.
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        return multiHpartyCheckSyncDataService.syncAllData(syncDataBO);
    }

    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return multiHpartyCheckSyncDataService.syncIncrementData(syncDataBO);
    }

    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        return multiHpartyCheckSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
