/*
 * MyBatis mapper for plugin route column records, offering inserts, lookups, updates and deletes
 * by route column id, by id list, by a condition object or by ability plugin deploy ids. Each list
 * argument reaches its mapped SQL only under its @Param name, so that name, not the Java parameter
 * name, must match the statement.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteColumnBO;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginRouteColumnMapper {

    Long insertSelective(PluginRouteColumnPO pluginRouteColumnPO);

    /**
     * The list is exposed as "records"; the int is the affected row count MyBatis reports.
     */
    int insertRecords(@Param("records") List<PluginRouteColumnPO> records);

    PluginRouteColumnPO queryLimitOne(PluginRouteColumnPO pluginRouteColumnPO);

    List<PluginRouteColumnPO> queryByRouteColumnIds(@Param("keys") List<Long> keys);

    List<PluginRouteColumnPO> queryByCond(PluginRouteColumnPO pluginRouteColumnPO);

    PluginRouteColumnPO queryByRouteColumnId(@Param("routeColumnId") Long routeColumnId);

    int updatePluginRouteColumnByRouteColumnId(PluginRouteColumnPO pluginRouteColumnPO);

    int deletePluginRouteColumnByRouteColumnId(@Param("routeColumnId") Long routeColumnId);

    /**
     * Although the Java parameter is ids, the statement must reference it as "keys".
     */
    int deletePluginRouteColumnByIds(@Param("keys") List<Long> ids);

    /**
     * Bound as "abilityPluginDeployIds", and results map to sync business objects, not persistence
     * objects.
     */
    List<SyncPluginRouteColumnBO> queryPluginRouteColumnByPluginIds(@Param("abilityPluginDeployIds") List<Long> pluginIds);

    int deletePluginRouteColumnByPluginDeployId(PluginRouteColumnPO pluginRouteColumnPO);

    int updatePluginRouteColumnByAbilityPluginDeployId(PluginRouteColumnPO pluginRouteColumnPO);

    List<PluginRouteColumnPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds")List<Long> abilityPluginDeployIds);

    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);
}
