/*
 * Exposes three HTTP endpoints under /sync/token, each reading a SyncDataReqBO from the JSON body
 * and passing it unchanged to one TokenSyncDataService method, whose RspBO becomes the response;
 * the class holds no logic or state of its own.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.service.impl.TokenSyncDataService;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The mappings name no HTTP method, so every endpoint here answers any verb.
 */
@RestController
@RequestMapping("/sync/token")
public class TokenSyncDataController {

    @Resource
    private TokenSyncDataService tokenSyncDataService;

    /**
     * 全量同步数据
     */
    @RequestMapping("/syncAllData")
    RspBO syncAllData(@RequestBody SyncDataReqBO syncDataBO){
        return tokenSyncDataService.syncAllData(syncDataBO);
    }

    /**
     * 增量同步数据
     */
    @RequestMapping("/syncIncrementData")
    RspBO syncIncrementData(@RequestBody SyncDataReqBO syncDataBO){
        return tokenSyncDataService.syncIncrementData(syncDataBO);
    }

    /**
     * 按能力增量同步数据
     */
    @RequestMapping("/syncIncrementDataByAbility")
    RspBO syncIncrementDataByAbility(@RequestBody SyncDataReqBO syncDataBO){
        return tokenSyncDataService.syncIncrementDataByAbility(syncDataBO);
    }
}
