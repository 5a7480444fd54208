/*
 * MyBatis mapper for plugin route extension records, with the same set of operations as the route
 * column mapper: inserts, lookups, updates and deletes by route ext id, by key list, by condition
 * or by ability plugin deploy ids. List arguments are visible to the mapped SQL under their @Param
 * names.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteExtBO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginRouteExtMapper {

    Long insertSelective(PluginRouteExtPO pluginRouteExtPO);

    /**
     * The list reaches the statement as "records"; the returned int counts inserted rows.
     */
    int insertRecords(@Param("records") List<PluginRouteExtPO> records);

    PluginRouteExtPO queryLimitOne(PluginRouteExtPO pluginRouteExtPO);

    List<PluginRouteExtPO> queryByRouteExtIds(@Param("keys") List<Long> keys);

    List<PluginRouteExtPO> queryByCond(PluginRouteExtPO pluginRouteExtPO);

    PluginRouteExtPO queryByRouteExtId(@Param("routeExtId") Long routeExtId);

    int updatePluginRouteExtByRouteExtId(PluginRouteExtPO pluginRouteExtPO);

    int deletePluginRouteExtByRouteExtId(@Param("routeExtId") Long routeExtId);

    /**
     * The statement sees ids under the name "keys".
     */
    int deletePluginRouteExtByIds(@Param("keys") List<Long> ids);

    /**
     * The pluginIds list is bound as "abilityPluginDeployIds"; rows map to sync business objects.
     */
    List<SyncPluginRouteExtBO> queryPluginRouteExtByPluginIds(@Param("abilityPluginDeployIds") List<Long> pluginIds);

    int deletePluginRouteExtByPluginDeployId(PluginRouteExtPO pluginRouteExtPO);

    int updatePluginRouteExtByAbilityPluginDeployId(PluginRouteExtPO pluginRouteExtPO);

    List<PluginRouteExtPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);
}
