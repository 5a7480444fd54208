/*
 * Serves three sync entry points that each validate required request fields and then call
 * qryPlugin with a mode: 0 for full, 1 for incremental, 2 for incremental by ability. qryPlugin
 * dispatches on the first and second level codes: the plugin/plugin pair only logs, the
 * plugin/plugin-ext pair fetches deploy ids through the injected PluginAPI, and any other pair
 * throws. Each public method wraps the resulting map, which may be empty, in a success RspBO.
 */
package com.quanovio.plugin.service.sycn;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.bo.sycn.DemoPluginSyncBO;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.enums.FisrtLevelEnum;
import com.quanovio.portalcommon.enums.SecondLevelEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据同步
 */
@Service
public class DemoPluginSyncServiceImpl implements DemoPluginSyncService {

    private Logger log = LogManager.getLogger(DemoPluginSyncServiceImpl.class);

    /**
     * Injected by Spring and used only in the plugin-ext branch of qryPlugin.
     */
    @Resource
    private PluginAPI pluginAPI;

    /**
     * Serves both as the table name in log messages and as the result map key.
     */
    private static final String DEMO_PLUGIN = "demo_plugin";
    /**
     * Request field names given to ValidBatchUtils as required fields for every sync call.
     */
    private static final String CLUSTER_ID = "clusterId";
    private static final String HIRER_Id = "hirerId";
    private static final String FIRST_LEVEL = "firstLevel";
    private static final String SECOND_LEVEL = "secondLevel";

    public RspBO syncAllData(SyncDataReqBO syncDataBO) {

        // primaryId is left out here because a full sync carries no primary key.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{CLUSTER_ID, HIRER_Id,FIRST_LEVEL, SECOND_LEVEL});

        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {

        // Incremental modes also require primaryId, which is then logged and passed to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{CLUSTER_ID, HIRER_Id,FIRST_LEVEL, SECOND_LEVEL, "primaryId"});

        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{CLUSTER_ID, HIRER_Id,FIRST_LEVEL, SECOND_LEVEL, "primaryId"});

        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }

    /**
     * type selects which PluginAPI argument carries primaryId and which log line is written; a
     * value outside 0 to 2 leaves the id list null.
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {

        Map<String, Object> map = Maps.newHashMap();

        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();

        Long primaryId = syncDataBO.getPrimaryId();// 主键Id，同步全量时没有

        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            log.info("demo插件没有插件扩展信息");
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            // 查询这个能力商下有的插件
            List<Long> abilityPluginDeployIds = null;
            // Modes 0 and 1 pass primaryId as the last argument; in mode 0 it may be null, since
            // validation does not require it.
            if (type == 1 || type == 0) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                // Mode 2 moves primaryId to the third argument and passes null as the last.
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }

            if (type == 0) {// 全量查询数据
                log.info("全量查询{}表数据", DEMO_PLUGIN);
            } else {// 增量查询数据
                log.info("增量查询{}表数据，主键id：{}", DEMO_PLUGIN, primaryId);
            }

            // The demo_plugin entry is added only when deploy ids exist and the collected list is
            // non-empty; otherwise an empty map is returned.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                List<DemoPluginSyncBO> list = new ArrayList<>();
                if (!CollectionUtils.isEmpty(list)) {
                    map.put(DEMO_PLUGIN, list);
                }
            }
        } else {
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            // The message comes from CodeMsg.SYNC_ERROR with firstLevel filled in; the public sync
            // methods do not catch this exception.
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }

        return map;

    }

}
