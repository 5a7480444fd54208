/*
 * MyBatis mapper for the plugin priority table, with inserts, queries, updates and deletes keyed
 * by priority id or by ability plugin deploy id. Each method binds to a mapped statement, and the
 * @Param names are the keys that statement reads.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.SyncPluginPriorityBO;
import com.quanovio.plugin.model.po.PluginPriorityPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 优先级表
 *
 */
public interface PluginPriorityMapper {
    Long insertSelective(PluginPriorityPO pluginPriorityPO);

    /**
     * The list reaches the mapped statement under the name records, so renaming it here breaks
     * that binding.
     */
    int insertRecords(@Param("records") List<PluginPriorityPO> pluginPriorityPOs);

    PluginPriorityPO queryLimitOne(PluginPriorityPO pluginPriorityPO);

    List<PluginPriorityPO> queryByPluginPriorityIds(@Param("keys") List<Long> keys);

    List<PluginPriorityPO> queryByCond(PluginPriorityPO pluginPriorityPO);

    PluginPriorityPO queryByPluginPriorityId(@Param("pluginPriorityId") Long pluginPriorityId);

    int updatePluginPriorityByPluginPriorityId(PluginPriorityPO pluginPriorityPO);

    int deletePluginPriorityByPluginPriorityId(@Param("pluginPriorityId") Long pluginPriorityId);

    int deletePluginPriorityByIds(@Param("keys") List<Long> keys);

    /**
     * Unlike the other queries here, this one maps rows to SyncPluginPriorityBO instead of the
     * table entity.
     */
    List<SyncPluginPriorityBO> queryPluginPriorityByPluginIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

    int deletePriorityByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    int updatePluginPriorityByAbilityPluginDeployId(PluginPriorityPO pluginPriorityPO);

    List<PluginPriorityPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);
}
