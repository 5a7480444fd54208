/*
 * Answers data sync requests for the token plugin by returning its JWT binding rows under the
 * table key ability_plugin_jwt. The three public methods validate the request and then call
 * qryPlugin with a type: 0 for full sync, 1 for technical-component incremental sync and 2 for
 * ability-layer incremental sync. qryPlugin asks PluginAPI for the matching ability plugin
 * deployment ids and then loads the bindings for those ids from AbilityPluginJwtMapper. The
 * plugin-level module yields an empty map, and an unknown module is rejected with an exception.
 */
package com.quanovio.plugin.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.bo.rsp.SyncAbilityPluginJwtBO;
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

@Service
public class TokenSyncDataServiceImpl implements TokenSyncDataService{
    private Logger log = LogManager.getLogger(TokenSyncDataServiceImpl.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    private AbilityPluginJwtMapper abilityPluginJwtMapper;

    private static final String PLUGIN_JWT_EXT = "ability_plugin_jwt_ext";
    private static final String PLUGIN_JWT = "ability_plugin_jwt";

    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        // Full sync does not require primaryId; when it is absent, null is forwarded to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, "clusterId", "hirerId", "firstLevel", "secondLevel");
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * 增量/全量查询 token插件相关表信息
     * @param syncDataBO 请求参数
     * @param type 0：全量，1：技术组件增量，2：能力层增量
     * @return
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type){
        Map<String, Object> map = Maps.newHashMap();
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();
        // The plugin-level module has no token-specific data, so an empty map is returned.
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            //没有插件配置信息
            log.info("token插件没有插件扩展信息");
        }else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            /* 查询abilityPluginDeployIds */
            List<Long> abilityPluginDeployIds = null;
            // Types 0 and 1 pass primaryId as the last argument of getAbilityPluginDeployIds and
            // type 2 passes it as the third; any other type leaves the id list null, so no rows
            // are queried.
            if(type == 1 || type == 0){
                //根据primaryId, 全量/增量查询插件部署信息
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            }else if(type == 2){
                //根据abilityIds, 增量查询插件部署信息
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }
            //token插件绑定关系
            if(type == 0){
                log.info("全量查询{}表数据", PLUGIN_JWT);
            }else{
                log.info("增量查询{}表数据，主键id：{}", PLUGIN_JWT, primaryId);
            }
            List<SyncAbilityPluginJwtBO> list = new ArrayList();
            // With no deployment ids the query is skipped, and an empty list is still put under
            // the table key.
            if(!CollectionUtils.isEmpty(abilityPluginDeployIds)){
                list = abilityPluginJwtMapper.queryPluginJwtByPluginIds(abilityPluginDeployIds);
            }
            // The key is omitted only when the mapper returns null.
            if(!ObjectUtil.isNull(list)){
                map.put(PLUGIN_JWT, list);
            }
        }else{
            //【错误】，请填写正确的同步模块
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            // Any other first and second level pair, including PLUGIN with an unrecognised second
            // level, fails with a SYNC_ERROR message filled with firstLevel.
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }
        return map;
    }

    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // Both incremental syncs also require primaryId, which qryPlugin forwards to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, "clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        ValidBatchUtils.isNotEmpty(syncDataBO, "clusterId", "hirerId", "firstLevel", "secondLevel", "primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
