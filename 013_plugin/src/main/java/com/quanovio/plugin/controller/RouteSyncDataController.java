/*
 * Offers three route-data sync endpoints under /sync/route: full, incremental, and incremental per
 * ability. Each one passes the SyncDataReqBO straight to RouteSyncDataService and returns that
 * service's RspBO.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.RouteSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sync/route")
public class RouteSyncDataController {

    @Resource
    private RouteSyncDataService routeSyncDataService;


    /**
     * 全量同步
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        // Full sync takes the same request type as the incremental variants, and any scoping is
        // left to the service.
        return routeSyncDataService.syncAllData(syncDataBO);
    }

    /**
     * 增量同步
     */
    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return routeSyncDataService.syncIncrementData(syncDataBO);
    }


    /**
     * 按能力增量同步
     */
    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        // How the ability narrows the synced set is decided entirely by the service, not here.
        return routeSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
