/*
 * Contract for syncing check-plugin data from a SyncDataReqBO: a full sync, an incremental sync,
 * and a second incremental entry point named for abilities.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

public interface JdHpartyCheckSyncDataService {
    /**
     * 全量数据同步
     */
    RspBO syncAllData(SyncDataReqBO dataReqBO);

    /**
     * 增量数据同步
     */
    RspBO syncIncrementData(SyncDataReqBO dataReqBO);

    RspBO syncIncrementDataByAbility(SyncDataReqBO dataReqBO);
}
