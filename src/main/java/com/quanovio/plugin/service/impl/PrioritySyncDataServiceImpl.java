/*
 * Answers data-sync requests for the plugin priority table by returning a map that may hold the
 * rows under the key "plugin_priority". Each of the three public entry points validates its
 * required fields and then calls qryPlugin with a type code: 0 for full, 1 for incremental and 2
 * for incremental by ability deploy. The level pair chooses what happens. Plugin/plugin only logs
 * and returns an empty map. Plugin/plugin-ext resolves deploy ids through PluginAPI and queries
 * the mapper, and any other pair throws a business exception.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.model.bo.SyncPluginPriorityBO;
import com.quanovio.plugin.service.PrioritySyncDataService;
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

/**
 * 同步组件：优先级
 */
@Service
public class PrioritySyncDataServiceImpl implements PrioritySyncDataService {

    private Logger log = LogManager.getLogger(PrioritySyncDataServiceImpl.class);

    /**
     * Serves both as the key of the returned map and as the table name in log messages.
     */
    private static final String PLUGIN_PRIORITY = "plugin_priority";

    @Resource
    PluginAPI pluginAPI;

    @Resource
    private PluginPriorityMapper pluginPriorityMapper;

    /**
     * 插件扩展表与插件组件优先级
     */
    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        // primaryId is not required for a full sync, so it may be null when qryPlugin passes it on
        // to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel"});
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * 通过插件同步具体插件扩展的数据
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {
        // The map stays empty unless the ext branch finds both deploy ids and priority rows, so an
        // empty map is a normal result.
        Map<String, Object> map = Maps.newHashMap();

        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();

        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            //优先级插件没有插件扩展信息
            log.info("优先级插件没有插件扩展信息");
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            List<Long> abilityPluginDeployIds = null;

            // Types 0 and 1 pass primaryId as the fourth argument with null third, while type 2
            // swaps them; any other type leaves the ids null, so nothing is queried.
            if (type == 1 || type == 0) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }

            // Only the log text depends on the type here; full and incremental queries run the
            // same mapper call.
            if (type == 0) {
                log.info("全量查询{}表数据", PLUGIN_PRIORITY);
            } else {
                log.info("增量查询{}表数据，主键id：{}", PLUGIN_PRIORITY, primaryId);
            }

            // The mapper is called only with a non-empty id list, and the key is put only when
            // rows come back, so callers must read a missing key as no data.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                //优先级
                List<SyncPluginPriorityBO> list = pluginPriorityMapper.queryPluginPriorityByPluginIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(list)) {
                    map.put(PLUGIN_PRIORITY, list);
                }
            }

        } else {
            // Reached for any firstLevel other than plugin, and also for plugin with a secondLevel
            // outside the two handled codes; the message names only firstLevel.
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }

        return map;
    }

    /**
     * 通过插件ID同步：能力插件部署信息
     */
    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // Unlike the full sync, primaryId is required here because it selects the deploy ids to
        // return.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId"});
        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    /**
     * 通过能力插件部署ID同步
     */
    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        // Same required fields as syncIncrementData; only type code 2 changes which PluginAPI
        // argument carries primaryId.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId"});
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
