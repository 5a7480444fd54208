/*
 * Declares the full and incremental sync queries: each takes a SyncDataReqBO and returns the
 * result wrapped in a RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

public interface IpSyncDataService {
    /**
     * 全量查询同步数据
     *
     * @param syncDataReqBO
     * @return
     */
    RspBO syncAllData(SyncDataReqBO syncDataReqBO);

    /**
     * 增量查询数据
     *
     * @param syncDataReqBO
     * @return
     */
    RspBO syncIncrementData(SyncDataReqBO syncDataReqBO);
}
