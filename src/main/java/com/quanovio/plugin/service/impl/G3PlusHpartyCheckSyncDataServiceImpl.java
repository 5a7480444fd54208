/*
 * Builds sync payloads of plugin-related table rows for a console, keyed by table name and wrapped
 * in a successful RspBO. Each of the three public entry points checks that required request fields
 * are present, then calls qryPlugin with a mode: 0 for full, 1 for incremental, 2 for incremental
 * by ability. qryPlugin picks a branch from the first-level and second-level codes. The plugin
 * module branch gets plugin ids from PluginAPI and loads rows from the append mapper, and the
 * plugin extension branch gets deploy ids and loads rows from the token mapper. Any other level
 * pair raises ZTBusinessException.
 */
package com.quanovio.plugin.service.impl;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.rsp.SyncG3PlusHpartyCheckAppendBO;
import com.quanovio.plugin.model.bo.rsp.SyncG3PlusHpartyCheckTokenBO;
import com.quanovio.plugin.service.G3PlusHpartyCheckSyncDataService;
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
public class G3PlusHpartyCheckSyncDataServiceImpl implements G3PlusHpartyCheckSyncDataService {

    private final Logger logger = LogManager.getLogger(G3PlusHpartyCheckSyncDataServiceImpl.class);

    @Resource
    PluginAPI pluginAPI;
    @Resource
    private G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;
    @Resource
    private G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper;

    /**
     * Table names, used both as keys of the returned map and in log messages, so callers read
     * results under these exact strings.
     */
    private static final String HPARTY_CHECK_TOKEN = "g3plus_hparty_check_token";
    private static final String HPARTY_CHECK_APPEND = "g3plus_hparty_check_append";

    /**
     * Property names handed to ValidBatchUtils.isNotEmpty as strings; they must match the getters
     * of SyncDataReqBO for the check to apply.
     */
    private static final String CLUSTER_ID = "clusterId";
    private static final String HIRER_ID = "hirerId";
    private static final String FIRST_LEVEL = "firstLevel";
    private static final String SECOND_LEVEL = "secondLevel";


    /**
     * 同步全量接口
     *
     * @param syncDataBO
     * @return com.quanovio.portalcommon.model.bo.RspBO
     * @see com.quanovio.plugin.service.G3PlusHpartyCheckSyncDataService#syncAllData(com.quanovio.portalcommon.model.bo.SyncDataReqBO)
     */
    @Override
    public RspBO syncAllData(SyncDataReqBO syncDataBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 同步全量数据接口");

        //校验字段
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL);

        // The full sync does not require primaryId, so it is passed on as whatever the request
        // holds.
        logger.debug("G3PlusHpartyCheckSyncDataServiceImpl.syncAllData syncDataBO={}", syncDataBO);
        // 从控制台来的请求是全量否是增量
        Map<String, Object> map = qryPlugin(syncDataBO, 0);
        return RspBO.success(map);
    }

    /**
     * 查询插件的扩展数据
     *
     * @param syncDataBO
     * @param type 0 全量，1 增量，2 按能力增量
     */
    private Map<String, Object> qryPlugin(SyncDataReqBO syncDataBO, int type) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 查询插件");
        // Only non-empty result lists are added, so the caller can receive an empty map when
        // nothing matches.
        Map<String, Object> map = Maps.newHashMap();
        String firstLevel = syncDataBO.getFirstLevel();
        String secondLevel = syncDataBO.getSecondLevel();
        Long primaryId = syncDataBO.getPrimaryId();
        // 模块同步
        if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN.getCode().equals(secondLevel)) {
            // 获取所有的插件id
            List<Long> pluginIds = pluginAPI.getPluginIds(syncDataBO);

            // In this branch the mode changes only the log text; the plugin ids and the query are
            // the same for all three modes.
            if (type == 0) {
                logger.info("全量查询{}表数据", HPARTY_CHECK_APPEND);
            } else {
                logger.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_APPEND, primaryId);
            }

            // With no plugin ids the mapper is not called and the append key is left out of the
            // map.
            if (!CollectionUtils.isEmpty(pluginIds)) {
                // 查询该租户下的该插件关联的所有数据
                List<SyncG3PlusHpartyCheckAppendBO> hpartyCheckAppendBOList = g3PlusHpartyCheckAppendMapper.queryByPluginIds(pluginIds);
                if (!CollectionUtils.isEmpty(hpartyCheckAppendBOList)) {
                    map.put(HPARTY_CHECK_APPEND, hpartyCheckAppendBOList);
                }
            }
        } else if (FisrtLevelEnum.PLUGIN.getCode().equals(firstLevel) && SecondLevelEnum.PLUGIN_PLUGIN_EXT.getCode().equals(secondLevel)) {
            // Stays null for a mode other than 0, 1 or 2, and the isEmpty check below then skips
            // the token query.
            List<Long> abilityPluginDeployIds = null;
            // 获取需要同步数据的部署id
            if (type == 1 || type == 0) {
                // Full and plain incremental modes pass primaryId as the fourth argument with the
                // third set to null.
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), null, syncDataBO.getPrimaryId());
            } else if (type == 2) {
                // Ability mode swaps the positions, passing primaryId as the third argument and
                // null as the fourth.
                abilityPluginDeployIds = pluginAPI.getAbilityPluginDeployIds(syncDataBO.getClusterId(), syncDataBO.getHirerId(), syncDataBO.getPrimaryId(), null);
            }

            if (type == 0) {
                logger.info("全量查询{}表数据", HPARTY_CHECK_TOKEN);
            } else {
                logger.info("增量查询{}表数据，主键id：{}", HPARTY_CHECK_TOKEN, primaryId);
            }

            if (!CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                //  查询部署id关联的所有数据
                List<SyncG3PlusHpartyCheckTokenBO> hpartyCheckTokenBOList = g3PlusHpartyCheckTokenMapper.queryByDeployIds(abilityPluginDeployIds);
                if (!CollectionUtils.isEmpty(hpartyCheckTokenBOList)) {
                    map.put(HPARTY_CHECK_TOKEN, hpartyCheckTokenBOList);
                }
            }
        } else {

            // Reached for any level pair other than the two handled above; only firstLevel is put
            // into the error message, even when secondLevel is the mismatch.
            logger.error("请填写正确的同步模块,当前模块为:{}", firstLevel);
            throw new ZTBusinessException(
                    CodeMsg.SYNC_ERROR.fillArgs(firstLevel).getMessage());
        }

        return map;
    }


    /**
     * 同步增量数据
     *
     * @param syncDataBO
     * @return com.quanovio.portalcommon.model.bo.RspBO
     * @see com.quanovio.plugin.service.G3PlusHpartyCheckSyncDataService#syncIncrementData(com.quanovio.portalcommon.model.bo.SyncDataReqBO)
     */
    @Override
    public RspBO syncIncrementData(SyncDataReqBO syncDataBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 同步增量数据接口-----1");
        // 校验字段
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL, "primaryId");

        logger.debug("G3PlusHpartyCheckSyncDataServiceImpl.syncIncrementData syncDataBO={}", syncDataBO);

        Map<String, Object> map = qryPlugin(syncDataBO, 1);
        return RspBO.success(map);
    }

    /**
     * Same checks as syncIncrementData, but mode 2 makes primaryId go to the third parameter of
     * getAbilityPluginDeployIds.
     */
    @Override
    public RspBO syncIncrementDataByAbility(SyncDataReqBO syncDataBO) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 同步增量数据接口-----2");
        // 校验字段
        ValidBatchUtils.isNotEmpty(syncDataBO, CLUSTER_ID, HIRER_ID, FIRST_LEVEL, SECOND_LEVEL, "primaryId");

        logger.debug("G3PlusHpartyCheckSyncDataServiceImpl.syncIncrementDataByAbility syncDataBO={}", syncDataBO);
        Map<String, Object> map = qryPlugin(syncDataBO, 2);
        return RspBO.success(map);
    }
}
