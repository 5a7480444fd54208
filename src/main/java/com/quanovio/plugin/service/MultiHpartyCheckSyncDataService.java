package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

/**
 * syncAllData already includes increment data, so it need not be followed by syncIncrementData.
 */
public interface MultiHpartyCheckSyncDataService {
    /**
     * 同步所有的数据（包含增量数据）
     *
     * @param syncDataReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO syncAllData(SyncDataReqBO syncDataReqBO);

    /**
     * 同步增量数据
     *
     * @param syncDataReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO syncIncrementData(SyncDataReqBO syncDataReqBO);

    /**
     * 按能力同步增量数据
     *
     * @param syncDataReqBO 参数
     * @return statusCode rspMessage data
     */
    RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataReqBO);
}
