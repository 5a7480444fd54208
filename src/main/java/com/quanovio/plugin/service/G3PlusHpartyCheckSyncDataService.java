/*
 * Declares three sync operations, syncAllData, syncIncrementData and syncIncrementDataByAbility,
 * each taking a SyncDataReqBO and returning an RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * @description 同步数据Service接口（g3PlusHPC插件）
 */
public interface G3PlusHpartyCheckSyncDataService {

    public RspBO syncAllData(SyncDataReqBO bo);

    public RspBO syncIncrementData(SyncDataReqBO bo);

    public RspBO syncIncrementDataByAbility(SyncDataReqBO bo);
}
