/*
 * Contract for full, incremental and ability-based incremental data sync, each taking a sync
 * request and returning RspBO.
 */
package com.quanovio.plugin.service.sycn;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * 数据同步
 */
public interface DemoPluginSyncService {

    RspBO syncAllData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO);

}
