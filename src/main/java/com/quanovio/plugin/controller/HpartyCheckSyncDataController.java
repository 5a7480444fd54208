/*
 * Exposes three HTTP endpoints that each pass the JSON sync request body unchanged to the injected
 * service and return its response as is, with no state of their own.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.HpartyCheckSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/sync/hpartyCheck")
public class HpartyCheckSyncDataController {

    @Resource
    private HpartyCheckSyncDataService hpartyCheckSyncDataService;

    /**
     * No HTTP method is set, so any verb matches, but a request without a body is still rejected.
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData( @RequestBody SyncDataReqBO syncDataBO){
        return hpartyCheckSyncDataService.syncAllData(syncDataBO);
    }

    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO){
        return hpartyCheckSyncDataService.syncIncrementData(syncDataBO);
    }

    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO){
        return hpartyCheckSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
