/*
 * Declares the MyBatis operations on plugin JWT records, selected either by their own plugin JWT
 * id or by a deployment instance id; each method's SQL lives in the mapping bound to this
 * interface, and each @Param name is what that mapping refers to.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncAbilityPluginJwtBO;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginJwtMapper {
    Long insertSelective(AbilityPluginJwtPO abilityPluginJwtPO);

    /**
     * The batch is bound under the name records, which the mapping must use when iterating it; the
     * int result is an affected-row count.
     */
    int insertRecords(@Param("records") List<AbilityPluginJwtPO> records);


    /**
     * The passed object acts as the query condition, as in queryByCond, but a single record is
     * returned.
     */
    AbilityPluginJwtPO queryLimitOne(AbilityPluginJwtPO abilityPluginJwtPO);

    List<AbilityPluginJwtPO> queryByPluginJwtIds(@Param("keys") List<Long> keys);

    List<AbilityPluginJwtPO> queryByCond(AbilityPluginJwtPO abilityPluginJwtPO);

    AbilityPluginJwtPO queryByPluginJwtId(@Param("pluginJwtId") Long pluginJwtId);

    int updateAbilityPluginJwtByPluginJwtId(AbilityPluginJwtPO abilityPluginJwtPO);

    int deleteAbilityPluginJwtByPluginJwtId(@Param("pluginJwtId") Long pluginJwtId);

    int deleteAbilityPluginJwtByIds(@Param("keys") List<Long> keys);

    /**
     * This filters by deployment instance ids, as its parameter shows, not by plugin ids. It
     * returns the sync view object rather than the persistent object.
     */
    List<SyncAbilityPluginJwtBO> queryPluginJwtByPluginIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

    /**
     * 根据部署实例ID删除
     */
    int deleteAbilityPluginJwtByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    /**
     * 根据部署实例ID修改
     */
    int updateAbilityPluginJwtByAbilityPluginDeployId(AbilityPluginJwtPO abilityPluginJwtPO);

    /**
     * Takes the same parameter as queryPluginJwtByPluginIds but returns persistent objects instead
     * of the sync view.
     */
    List<AbilityPluginJwtPO> queryPluginJwtByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

    /**
     * 根据部署实例ID查询
     */
    AbilityPluginJwtPO queryPluginJwtByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    /**
     * 根据能力插件ID删除 (the gateway's copy)
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);
}
