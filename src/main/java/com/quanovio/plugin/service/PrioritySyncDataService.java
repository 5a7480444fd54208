/*
 * Contract for syncing priority data: all three operations take the same SyncDataReqBO and report
 * their outcome as an RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

public interface PrioritySyncDataService {
    /**
     * 全量同步数据
     */
    RspBO syncAllData(SyncDataReqBO syncDataReqBO);

    /**
     * 增量同步数据
     */
    RspBO syncIncrementData(SyncDataReqBO syncDataReqBO);

    /**
     * 根据能力的模式增量同步数据
     */
    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataReqBO);
}
