/*
 * Declares three operations that each take a SyncDataReqBO and return an RspBO: full sync,
 * incremental sync and ability-based incremental sync.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * 落地校验插件数据同步 (the gateways pull the plugin's rows)
 */
public interface HpartyCheckSyncDataService {

    RspBO syncAllData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO);
}
