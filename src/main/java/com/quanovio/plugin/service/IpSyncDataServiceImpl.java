/*
 * Answers sync requests for the ip plugin's extension table. Both public methods first check the
 * required request fields and then call qryPlugin, passing 0 for a full sync and 1 for an
 * incremental one. qryPlugin gets plugin ids from PluginAPI, loads the matching ext-ip rows
 * through the mapper, and returns them in a map keyed by the table name. The incremental path
 * additionally requires primaryId.
 */
package com.quanovio.plugin.service;

import cn.hutool.core.util.ObjectUtil;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginExtIpMapper;
import com.quanovio.plugin.model.bo.rsp.SyncAbilityPluginExtIpBO;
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
public class IpSyncDataServiceImpl implements IpSyncDataService {
    private Logger log = LogManager.getLogger(IpSyncDataServiceImpl.class);
    @Resource
    PluginAPI pluginAPI;
    @Resource
    private AbilityPluginExtIpMapper abilityPluginExtIpMapper;

    //ip插件扩展信息对应表
    private static final String PLUGIN_IP = "ability_plugin_ext_ip";

    /**
     * 全量查询同步数据
     *
     * @param syncDataBO
     * @return
     */
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        //校验必填字段
        ValidBatchUtils.isNotEmpty(syncDataBO,
                "clusterId",
                "hirerId",
                "firstLevel",
                "secondLevel");
        // Type 0 only selects the full-query log message; the query it runs is the same as the
        // incremental one.
        Map<String, Object> map = qryPlugin(syncDataBO,0);
        return RspBO.success(map);
    }

    /**
     * Dispatches on firstLevel and secondLevel: the plugin/plugin pair loads rows, the
     * plugin/plugin-ext pair returns an empty map, and any other pair throws.
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO,int type) {
        Map<String, Object> map = Maps.newHashMap();
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        // Used only in the incremental log line, not in the query.
        Long primaryId = syncDataBO.getPrimaryId();
        //根据数据定位查询
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            //调用接口查询插件ids
            List<Long> pluginIds = pluginAPI.getPluginIds(syncDataBO);
            if (type == 0) {
                log.info("全量查询{}表数据",PLUGIN_IP);
            } else {
                log.info("增量查询{}表数据，主键id：{}",PLUGIN_IP,primaryId);
            }
            List<SyncAbilityPluginExtIpBO> abilityPluginExtIpBOList = new ArrayList<>();
            // A null or empty id list skips the mapper, so the map then holds PLUGIN_IP with an
            // empty list rather than no key.
            if (!CollectionUtils.isEmpty(pluginIds)) {
                abilityPluginExtIpBOList = abilityPluginExtIpMapper.queryPluginExtIpByPluginIds(pluginIds);
            }
            // The key is left out only if the mapper itself returns null.
            if (!ObjectUtil.isNull(abilityPluginExtIpBOList)) {
                map.put(PLUGIN_IP, abilityPluginExtIpBOList);
            }
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) &&
                SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            // Nothing is added, so the caller gets success with an empty map.
            log.info("IP插件没有绑定扩展信息");
        } else {
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            // The exception message is built from CodeMsg.SYNC_ERROR filled with firstLevel, even
            // when only secondLevel is wrong.
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }
        return map;
    }


    /**
     * 增量查询数据
     *
     * @param syncDataBO
     * @return
     */
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        //校验必填字段
        ValidBatchUtils.isNotEmpty(syncDataBO,
                "clusterId",
                "hirerId",
                "firstLevel",
                "secondLevel",
                "primaryId");
        // Type 1 changes only the log line, so the same rows come back as for a full sync.
        Map<String, Object> map = qryPlugin(syncDataBO,1);
        return RspBO.success(map);
    }
}
