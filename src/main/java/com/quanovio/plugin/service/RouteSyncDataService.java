/*
 * Declares the route plugin's three sync operations (full, incremental, and incremental by
 * ability), each taking a SyncDataReqBO and returning an RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * 路由插件同步数据Service
 */
public interface RouteSyncDataService {

    RspBO syncAllData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementData(SyncDataReqBO syncDataBO);

    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO);
}
