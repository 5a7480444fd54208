package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.PluginRouteExtBO;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.List;

/**
 * 路由插件Service
 *
 */
public interface PluginRouteService {
    /**
     * 增加记录
     *
     * @param pluginRoutePO
     * @return
     */
    Long insertSelective(PluginRoutePO pluginRoutePO);

    /**
     * 批量增加
     *
     * @param pluginRoutePOList
     * @return
     */
    int insertRecords(List<PluginRoutePO> pluginRoutePOList);

    /**
     * 通过条件查询一条记录
     *
     * @param pluginRoutePO
     * @return
     */
    PluginRoutePO queryLimitOne(PluginRoutePO pluginRoutePO);

    /**
     * 通过路由id查询记录
     *
     * @param routeIdList
     * @return
     */
    List<PluginRoutePO> queryByRouteIds(List<Long> routeIdList);

    /**
     * 通过条件查询记录
     *
     * @param pluginRoutePO
     * @return
     */
    List<PluginRoutePO> queryByCond(PluginRoutePO pluginRoutePO);

    /**
     * 通过路由ID查询路由插件
     *
     * @param routeId
     */
    PluginRoutePO queryByRouteId(Long routeId);

    /**
     * 通过routeId更新路由插件
     *
     * @param pluginRoutePO
     * @return
     */
    int updatePluginRouteByRouteId(PluginRoutePO pluginRoutePO);

    /**
     * 删除一条记录
     *
     * @param routeId
     * @return
     */
    int deletePluginRouteByRouteId(Long routeId);

    /**
     * 通过routeIds删除记录
     *
     * @param routeIdList
     * @return
     */
    int deletePluginRouteByIds(List<Long> routeIdList);

    /**
     * 通过pluginId删除记录
     *
     * @param pluginId
     * @return
     */
    int deletePluginRouteByPluginId(Long pluginId);

    /**
     * 根据能力插件部署id获取能力路由插件信息
     *
     * @param abilityPluginReqBO
     * @return
     */
    RspBO qryAbilityRouteExtPlugin(AbilityPluginReqBO abilityPluginReqBO);

    /**
     * 根据能力插件部署id修改路由绑定字段和值之间的关系
     *
     * @return
     */
    RspBO updatePluginRouteExtByAbilityPluginDeployId(PluginRouteExtBO paraMap);
}
