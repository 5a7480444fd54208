/*
 * Exposes two POST endpoints under /sync/ip that read a JSON SyncDataReqBO body, pass it unchanged
 * to IpSyncDataService and return its RspBO as the response.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.IpSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sync/ip")
public class IpSyncDataController {

    @Resource
    private IpSyncDataService ipSyncDataService;

    /**
     * 同步所有数据
     */
    @PostMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO){
        // Hands the request body over as is, with no checks in this layer.
        return ipSyncDataService.syncAllData(syncDataBO);
    };
    /**
     * 同步增量
     */
    @PostMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO){
        // Takes the same body type as the full sync, so what counts as the increment is decided by
        // the service.
        return ipSyncDataService.syncIncrementData(syncDataBO);
    };
}
