/*
 * MyBatis mapper for route rows: each method runs the mapped statement with the same name, and
 * each @Param value is the name that statement must use, so renaming either side alone breaks the
 * binding.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncPluginRouteBO;
import com.quanovio.plugin.model.po.PluginRoutePO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PluginRouteMapper {

    Long insertSelective(PluginRoutePO pluginRoutePO);

    int insertRecords(@Param("records") List<PluginRoutePO> records);

    PluginRoutePO queryLimitOne(PluginRoutePO pluginRoutePO);

    List<PluginRoutePO> queryByRouteIds(@Param("keys") List<Long> keys);

    List<PluginRoutePO> queryByCond(PluginRoutePO pluginRoutePO);

    PluginRoutePO queryByRouteId(@Param("routeId") Long routeId);

    int updatePluginRouteByRouteId(PluginRoutePO pluginRoutePO);

    int deletePluginRouteByRouteId(@Param("routeId") Long routeId);

    /**
     * The ids argument is bound as "keys", the same name queryByRouteIds uses.
     */
    int deletePluginRouteByIds(@Param("keys") List<Long> ids);

    /**
     * Removes every route row of the given plugin.
     */
    int deletePluginRouteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * Bound as "pluginIds" here, unlike the deploy-id binding in the sibling mappers.
     */
    List<SyncPluginRouteBO> queryPluginRouteByPluginIds(@Param("pluginIds") List<Long> pluginIds);

    /**
     * Bound as "keys", so the statement refers to the list as keys even though the method name
     * speaks of plugin ids.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> keys);
}
