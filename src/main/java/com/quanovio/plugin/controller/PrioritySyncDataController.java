/*
 * Offers three sync endpoints for the plugin priority table: full sync, incremental sync, and
 * incremental sync keyed by ability plugin ID. Each one forwards its SyncDataReqBO unchanged to
 * the matching PrioritySyncDataService method and returns that service's RspBO.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.PrioritySyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 插件优先级,同步数据
 */
@RestController
@RequestMapping("/sync/priority")
public class PrioritySyncDataController {

    @Resource
    private PrioritySyncDataService prioritySyncDataService;

    /**
     * 全量同步插件优先级表数据
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO) {
        // Choosing which rows to sync happens entirely in PrioritySyncDataService; this layer adds
        // no validation or logging.
        return prioritySyncDataService.syncAllData(syncDataBO);
    }

    /**
     * 增量同步插件优先级表数据
     */
    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO) {
        return prioritySyncDataService.syncIncrementData(syncDataBO);
    }


    /**
     * 增量同步插件优先级表数据根据能力插件ID
     */
    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO) {
        return prioritySyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
