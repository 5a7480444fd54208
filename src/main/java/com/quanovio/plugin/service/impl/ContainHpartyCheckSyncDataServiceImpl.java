/*
 * Serves data-sync requests for the token-check table. Each public entry validates the required
 * request fields, calls qryPlugin with mode 0 (full), 1 (increment) or 2 (increment by ability),
 * and wraps the resulting map in a success response. qryPlugin asks PluginAPI for ability plugin
 * deploy ids, putting primaryId in a different argument slot depending on the mode, then loads the
 * matching rows through the mapper. Rows reach the caller only under the
 * "contain_hparty_check_token" key. A plugin scope without extension info gives an empty map, and
 * any other scope throws ZTBusinessException.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.rsp.SyncContainHpartyCheckTokenBO;
import com.quanovio.plugin.service.ContainHpartyCheckSyncDataService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description 该类实现了ContainHpartyCheckSyncDataService接口，并用于同步容器插件的token校验数据。
 * ContainHpartyCheckSyncDataServiceImpl是一个服务实现类，它使用PluginAPI接口和ContainHpartyCheckTokenMapper接口来查询和同步token校验数据
 * type：0 全量，1 增量，2 按能力增量
 **/
@Service
public class ContainHpartyCheckSyncDataServiceImpl implements ContainHpartyCheckSyncDataService {
    private static final Logger log = LoggerFactory.getLogger(ContainHpartyCheckSyncDataServiceImpl.class);


    // By type: the bean named pluginApi is the gateway library's PluginApi.
    @Autowired
    PluginAPI pluginApi;

    @Resource
    private ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;

    /**
     * Used both as the key of the response map and as the table name printed in the sync logs, so
     * callers read the rows under this key.
     */
    private static final String HPARTY_CHECK_TOKEN = "contain_hparty_check_token";
    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        // Full sync does not validate primaryId, so qryPlugin forwards whatever it holds, possibly
        // null, to PluginAPI.
        ValidBatchUtils.isNotEmpty(syncDataBO, "clusterId", "hirerId", "firstLevel", "secondLevel");
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        // Incremental modes require primaryId because qryPlugin passes it to PluginAPI as the
        // filter for deploy ids.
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

    /**
     * Builds the response map for one sync mode; a type other than 0, 1 or 2 leaves the deploy id
     * list null, so in the extension scope it returns an empty map rather than failing.
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {
        Map<String, Object> map = Maps.newHashMap();
        //范围
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();
        //判断范围
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            List<Long> abilityPluginDeployIds = null;
            // Modes 0 and 1 pass primaryId as the fourth argument and mode 2 as the third, each
            // with null in the other slot; for mode 0 without a primaryId both of these arguments
            // are null.
            if (type == 0 || type == 1) {
                abilityPluginDeployIds = pluginApi.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                abilityPluginDeployIds = pluginApi.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }
            if (type == 0) {
                log.info("全量查询{}表数据", HPARTY_CHECK_TOKEN);

            } else {
                log.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_TOKEN, primaryId);
            }
            // A null or empty id list skips the mapper call entirely, so no query runs with an
            // empty id list and the map stays empty.
            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                List<SyncContainHpartyCheckTokenBO> hpartyCheckTokenBOList = containHpartyCheckTokenMapper.queryByDeployIds(abilityPluginDeployIds);
                // The key is added only when rows exist, so an empty result and a plugin without
                // extension info both return an empty map.
                if (!CollectionUtils.isEmpty(hpartyCheckTokenBOList)) {
                    map.put(HPARTY_CHECK_TOKEN, hpartyCheckTokenBOList);
                }
            }

        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            // Plugins without extension info have no token-check rows to sync, so this scope only
            // logs and returns the empty map.
            log.info("{}插件没有绑定扩展信息", constantBaseVersion.getCONTAIN_TOKEN_HPC());

        } else {
            // Any other firstLevel and secondLevel pair is rejected, with CodeMsg.SYNC_ERROR
            // filled with firstLevel as the exception message.
            log.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            throw new ZTBusinessException(CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }

        return map;

    }
}
