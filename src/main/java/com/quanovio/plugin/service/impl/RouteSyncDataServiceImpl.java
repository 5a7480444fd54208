/*
 * Collects route-related table data for synchronization, either in full or as an increment. Each
 * public entry validates the request and calls qryPlugin with a type code: 0 for a full sync, 1
 * for an increment by primary id, and 2 for an increment by ability. qryPlugin picks the tables
 * from the first and second level codes and looks up ids through PluginAPI. It then queries the
 * matching mappers and returns a map keyed by table name, in which a table appears only if its
 * query produced rows.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteBO;
import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteColumnBO;
import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteExtBO;
import com.quanovio.plugin.service.RouteSyncDataService;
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
public class RouteSyncDataServiceImpl implements RouteSyncDataService {

    private Logger log = LogManager.getLogger(RouteSyncDataServiceImpl.class);

    /**
     * These table names serve both as keys in the returned map and as names in the log messages.
     */
    private static final String PLUGIN_ROUTE = "plugin_route";

    private static final String PLUGIN_ROUTE_COLUMN = "plugin_route_column";

    private static final String PLUGIN_ROUTE_EXT = "plugin_route_ext";

    @Resource
    PluginAPI pluginAPI;

    @Resource
    private PluginRouteMapper pluginRouteMapper;

    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;

    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        // primaryId is not required for a full sync, unlike in the two incremental entries.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel"});
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * type selects the sync mode (0 full, 1 increment, 2 increment by ability). An empty map means
     * no rows were found; only an unmatched level pair throws.
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {
        Map<String, Object> map = Maps.newHashMap();
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();

        //同步插件路由表
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            //查询插件id
            List<Long> pluginIds = pluginAPI.getPluginIds(syncDataBO);
            // In this branch the type changes only the log line; the same plugin id lookup runs
            // for every type.
            if (type == 0) {
                log.info("全量查询{}表数据", PLUGIN_ROUTE);
            } else {
                log.info("增量查询{}表数据，主键id：{}", PLUGIN_ROUTE, primaryId);
            }
            //查询路由表
            if (!CollectionUtils.isEmpty(pluginIds)) {
                List<SyncPluginRouteBO> pluginRouteBOList = pluginRouteMapper.queryPluginRouteByPluginIds(pluginIds);
                if (!CollectionUtils.isEmpty(pluginRouteBOList)) {
                    map.put(PLUGIN_ROUTE, pluginRouteBOList);
                }
            }
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            // Stays null for any type other than 0, 1 or 2, and both queries below are then
            // skipped.
            List<Long> abilityPluginDeployIds = null;

            //按同步类型查询能力插件部署id
            if (type == 1 || type == 0) {
                // Types 0 and 1 pass primaryId as the fourth argument, while type 2 passes it as
                // the third. For example, type 2 with primaryId 42 calls
                // getAbilityPluginDeployIds(clusterId, hirerId, 42, null). For a full sync
                // primaryId may be null, since syncAllData does not require it.
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(),
                        syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(),
                        syncDataBO.getHirerId(), syncDataBO.getPrimaryId(),null);
            }

            //查询路由字段表
            if (type == 0) {
                log.info("全量查询{}表数据", PLUGIN_ROUTE_COLUMN);
            } else {
                log.info("增量查询{}表数据，主键id：{}", PLUGIN_ROUTE_COLUMN, primaryId);
            }
            // Route column and route extension rows are both queried by the same deploy id list;
            // each table's key is added only when its own query returns rows.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                List<SyncPluginRouteColumnBO> list = pluginRouteColumnMapper.queryPluginRouteColumnByPluginIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(list)) {
                    map.put(PLUGIN_ROUTE_COLUMN, list);
                }
            }
            //查询路由扩展表
            if (type == 0) {
                log.info("全量查询{}表数据", PLUGIN_ROUTE_EXT);
            } else {
                log.info("增量查询{}表数据，主键id：{}", PLUGIN_ROUTE_EXT, primaryId);
            }
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                List<SyncPluginRouteExtBO> list = pluginRouteExtMapper.queryPluginRouteExtByPluginIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(list)) {
                    map.put(PLUGIN_ROUTE_EXT, list);
                }
            }
        } else {
            // Reached for any level pair other than the two handled ones, including first level
            // plugin with some other second level; the message carries only the first level.
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }

        return map;
    }

    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // primaryId is required here because qryPlugin passes it to the deploy id lookup and logs
        // it as the increment key.
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId"});
        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        ValidBatchUtils.isNotEmpty(syncDataBO, new String[]{"clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId"});
        // Type 2 differs from syncIncrementData only in which argument slot primaryId takes in the
        // deploy id lookup.
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
