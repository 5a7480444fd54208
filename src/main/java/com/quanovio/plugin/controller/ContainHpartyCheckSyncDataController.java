/*
 * Receives sync requests over HTTP and passes each request body unchanged to the sync service,
 * returning whatever response that service builds. There is no validation or logging here, so any
 * checks on the request must live in the service. The three POST routes share one request type and
 * differ only in which service method they reach.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.ContainHpartyCheckSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 插件发版同步互斥凭证信息
 */
@RestController
@RequestMapping("${ability.context}/sync/containTokenHPC")
public class ContainHpartyCheckSyncDataController {
    @Resource
    private ContainHpartyCheckSyncDataService containHpartyCheckSyncDataService;

    @PostMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        return containHpartyCheckSyncDataService.syncAllData(syncDataBO);
    }

    @PostMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return containHpartyCheckSyncDataService.syncIncrementData(syncDataBO);
    }

    @PostMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        return containHpartyCheckSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
