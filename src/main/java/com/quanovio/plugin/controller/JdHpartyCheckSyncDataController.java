/*
 * Exposes three endpoints under /sync/jdHpartyCheck. Each passes a SyncDataReqBO straight to
 * JdHpartyCheckSyncDataService for a full sync, an incremental sync, or an incremental sync by
 * ability. Each returns the service's RspBO unchanged.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.JdHpartyCheckSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sync/jdHpartyCheck")
public class JdHpartyCheckSyncDataController {

    /**
     * The handler methods are package-private, which Spring MVC still maps. None of them checks
     * the request, so any handling of null or empty input lies in the service.
     */
    @Resource
    private JdHpartyCheckSyncDataService jdHpartyCheckSyncDataService;

    /***
     * 同步所有数据---初始化
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO){
       return jdHpartyCheckSyncDataService.syncAllData(syncDataBO);
    }

    /***
     * 同步数据---增量同步
     */
    @RequestMapping("/syncIncrementData")
     RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO){
        return jdHpartyCheckSyncDataService.syncIncrementData(syncDataBO);
    }

    /***
     * 同步数据---按能力增量同步
     */
    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO){
        return jdHpartyCheckSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
