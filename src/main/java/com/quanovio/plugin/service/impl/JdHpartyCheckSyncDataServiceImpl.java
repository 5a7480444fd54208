/*
 * Serves data-sync requests for the check-token table. The three public methods each check the
 * request fields they require and then call qryPlugin with a mode: 0 for full sync, 1 for
 * incremental by primary key, 2 for incremental by ability. Rows come back only when the first
 * level is PLUGIN and the second level is PLUGIN_PLUGIN_EXT. In that case PluginAPI supplies
 * deploy ids, the mapper loads the token rows for them, and the rows go into the result map under
 * the table-name key. The PLUGIN_PLUGIN level gives an empty map, and any other level throws a
 * business exception.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.rsp.SyncJdHpartyCheckTokenBO;
import com.quanovio.plugin.service.JdHpartyCheckSyncDataService;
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
public class JdHpartyCheckSyncDataServiceImpl implements JdHpartyCheckSyncDataService {
    private Logger log = LogManager.getLogger(JdHpartyCheckSyncDataServiceImpl.class);

    @Resource
    PluginAPI pluginAPI;
    @Resource
    private JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;

    /**
     * Used both as the key in the result map and as the table name in log lines.
     */
    private static final String HPARTY_CHECK_TOKEN = "jd_hparty_check_token";

    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        // Full sync leaves primaryId out of the fields it checks, while both incremental methods
        // include it.
        ValidBatchUtils.isNotEmpty(syncDataBO,"clusterId","hirerId","firstLevel","secondLevel");
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * 判断查询插件扩展信息
     * @param syncDataBO
     * @param type  0 全量 1 根据主键Id增量 2 根据能力clusterId、hirerId重点
     * @return
     */
    private Map<String,Object> qryPlugin(SyncDataReqBO syncDataBO, int type){

        Map<String, Object> map = Maps.newHashMap();

        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();

        //判断查询插件扩展信息
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)){

            // Stays null for any type other than 0, 1 or 2, so the isEmpty check below skips the
            // token query and the map is returned empty.
            List<Long> abilityPluginDeployIds = null;
            if (type == 1 || type == 0){
                // Types 0 and 1 pass the primary id as the fourth argument, while type 2 passes
                // the same value as the third; for a full sync the primary id may be null.
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(
                        syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(
                        syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }

            if (type == 0){
                log.info("全量查询{}表数据", HPARTY_CHECK_TOKEN);
            }else {
                log.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_TOKEN, primaryId);
            }
            // The key is added only when rows are found, so callers get an empty map rather than a
            // key with an empty list.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)){
                List<SyncJdHpartyCheckTokenBO> hpartyCheckTokenBOList = jdHpartyCheckTokenMapper.queryByDeployIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(hpartyCheckTokenBOList)){
                    map.put(HPARTY_CHECK_TOKEN, hpartyCheckTokenBOList);
                }
            }
        }else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)){
            // Only logs; the map goes back empty and no error is raised.
            log.info("京东token插件没有绑定扩展信息");
        }else {
            log.error("请填写正确的同步模块,当前模块为:{}",firstLevel);
            // Both an unknown first level and a PLUGIN level with an unlisted second level end
            // here, and the message reports only firstLevel.
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }
        return map;
    }

    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // Unlike the full sync, incremental sync requires primaryId.
        ValidBatchUtils.isNotEmpty(syncDataBO,"clusterId","hirerId","firstLevel","secondLevel","primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {

        // Checks the same fields as syncIncrementData but runs qryPlugin in mode 2, so the primary
        // id reaches PluginAPI in a different argument.
        ValidBatchUtils.isNotEmpty(syncDataBO,"clusterId","hirerId","firstLevel","secondLevel","primaryId");
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
