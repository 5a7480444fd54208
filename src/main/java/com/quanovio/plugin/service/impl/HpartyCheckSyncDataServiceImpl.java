/*
 * Answers data-sync requests for the hpartyCheck plugin by returning table contents keyed by table
 * name. Three public entry points validate the request and delegate to qryPlugin with a mode
 * number: 0 for a full sync, 1 for an incremental sync, 2 for an incremental sync by ability.
 * qryPlugin picks the table from firstLevel and secondLevel. Plugin-level requests return append
 * rows for the plugin ids supplied by PluginAPI, extension-level requests return token rows for
 * ability plugin deploy ids, and any other combination throws.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.HpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.rsp.SyncHpartyCheckAppendBO;
import com.quanovio.plugin.model.bo.rsp.SyncHpartyCheckTokenBO;
import com.quanovio.plugin.service.HpartyCheckSyncDataService;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.enums.FisrtLevelEnum;
import com.quanovio.portalcommon.enums.SecondLevelEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class HpartyCheckSyncDataServiceImpl implements HpartyCheckSyncDataService {

    private Logger log = LogManager.getLogger(HpartyCheckSyncDataService.class);
    @Resource
    PluginAPI pluginAPI;

    @Resource
    private HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @Resource
    private HpartyCheckAppendMapper hpartyCheckAppendMapper;

    /**
     * Keys of the returned map; a key is present only when its query found rows, so an empty map
     * means there is nothing to sync.
     */
    private static final String HPARTY_CHECK_TOKEN = "hparty_check_token";
    private static final String HPARTY_CHECK_APPEND = "hparty_check_append";

    private static final String CLUSTER_ID = "clusterId";
    private static final String HIRER_ID = "hirerId";
    private static final String FIRST_LEVEL = "firstLevel";
    private static final String SECOND_LEVEL = "secondLevel";

    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL);
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * type selects the mode: 0 full, 1 incremental, 2 incremental by ability. For append rows the
     * mode changes only the log line; for token rows it decides which argument slot receives
     * primaryId.
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {
        Map<String, Object> map = Maps.newHashMap();
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            List<Long> pluginIds = pluginAPI.getPluginIds(syncDataBO);
            if (type == 0) {
                log.info("全量查询{}表数据", HPARTY_CHECK_APPEND);
            } else {
                log.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_APPEND, primaryId);
            }
            if (!CollectionUtils.isEmpty(pluginIds)) {
                List<SyncHpartyCheckAppendBO> hpartyCheckAppendBOList = hpartyCheckAppendMapper.queryByPluginIds(pluginIds);
                if (!CollectionUtils.isEmpty(hpartyCheckAppendBOList)) {
                    map.put(HPARTY_CHECK_APPEND, hpartyCheckAppendBOList);
                }
            }
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            List<Long> abilityPluginDeployIds = null;
            // Modes 0 and 1 pass primaryId as the fourth argument and mode 2 as the third; in mode
            // 0 primaryId was not validated and may be null. Any other mode leaves the list null,
            // so no token query runs.
            if (type == 1 || type == 0) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }
            if (type == 0) {
                log.info("全量查询{}表数据", HPARTY_CHECK_TOKEN);
            } else {
                log.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_TOKEN, primaryId);
            }
            // A null or empty id list skips the mapper call, which leaves the token key out of the
            // map.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                List<SyncHpartyCheckTokenBO> hpartyCheckTokenBOList = hpartyCheckTokenMapper.queryByDeployIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(hpartyCheckTokenBOList)) {
                    map.put(HPARTY_CHECK_TOKEN, hpartyCheckTokenBOList);
                }
            }
        } else {
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            // The error message carries only the firstLevel value, even when the mismatch is in
            // secondLevel.
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }
        return map;
    }

    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // Unlike syncAllData, primaryId is required here, because it is logged and, for token
        // rows, passed to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL, "primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL, "primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
