package com.quanovio.plugin.service.impl;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * Sync queries over the token plugin bindings; the three methods differ only in how primaryId
 * filters.
 */
public interface TokenSyncDataService {
    /**
     * 全量查询
     * @param syncDataBO
     */
    RspBO syncAllData(SyncDataReqBO syncDataBO);

    /**
     * 增量
     * @param syncDataBO
     * @return
     */
    RspBO syncIncrementData(SyncDataReqBO syncDataBO);

    /**
     * 点令牌能力层增量
     * @param syncDataBO
     * @return
     */
    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO);
}
