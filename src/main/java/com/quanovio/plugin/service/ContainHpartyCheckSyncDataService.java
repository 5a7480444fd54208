/*
 * Declares full, incremental and per-ability incremental statistics synchronisation, each taking a
 * SyncDataReqBO and returning an RspBO.
 */
package com.quanovio.plugin.service;

import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

public interface ContainHpartyCheckSyncDataService {
	RspBO syncAllData(SyncDataReqBO reqBO);

	/**
	 * 增量统计同步
	 */
	public RspBO syncIncrementData(SyncDataReqBO reqBO);

	/**
	 * 按能力增量同步统计数据
	 */
	RspBO syncIncrementDataByAbility(SyncDataReqBO reqBO);
}
