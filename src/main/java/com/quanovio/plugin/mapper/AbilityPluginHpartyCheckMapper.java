/*
 * MyBatis mapper contract for AbilityPluginHpartyCheckPO records, whose SQL lives in mapped
 * statements bound by method name. Rows are reached by their own id, by id lists, by a filled-in
 * PO used as a condition, or by abilityPluginDeployId.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginHpartyCheckMapper {
    /**
     * MyBatis turns an insert's affected-row count into this Long, so it is a count rather than a
     * new id.
     */
    Long insertSelective(AbilityPluginHpartyCheckPO ability_plugin_hparty_check);

    int insertRecords(@Param("records") List<AbilityPluginHpartyCheckPO> list);

    AbilityPluginHpartyCheckPO queryLimitOne(AbilityPluginHpartyCheckPO vo);

    List<AbilityPluginHpartyCheckPO> queryByAbilityPluginHpartyCheckIds(@Param("keys") List<Long> ids);

    List<AbilityPluginHpartyCheckPO> queryByCond(AbilityPluginHpartyCheckPO cond);

    AbilityPluginHpartyCheckPO queryByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    int updateAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(AbilityPluginHpartyCheckPO ability_plugin_hparty_check);

    int deleteAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    int deleteAbilityPluginHpartyCheckByIds(@Param("keys") List<Long> ids);

    void deleteHpartyCheckByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    /**
     * Returns null when no row matches. If the statement yields more than one row, MyBatis throws
     * instead of picking one.
     */
    AbilityPluginHpartyCheckPO queryByAbilityPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    void updateByAbilityPluginDeployId(AbilityPluginHpartyCheckPO abilityPluginHpartyCheckPO);

    List<AbilityPluginHpartyCheckPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);

}
