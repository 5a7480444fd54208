/*
 * Declares MyBatis operations on ability plugin check rows, addressed by their own check id, by a
 * list of those ids, by a condition object, or by ability plugin deploy id. Only queryAllDeployIds
 * carries inline SQL, so MyBatis must resolve every other method as a mapper XML statement of the
 * same name.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginJdHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface AbilityPluginJdHpartyCheckMapper {

    Long insertSelective(AbilityPluginJdHpartyCheckPO record);

    int insertRecords(@Param("records") List<AbilityPluginJdHpartyCheckPO> records);

    AbilityPluginJdHpartyCheckPO queryLimitOne(AbilityPluginJdHpartyCheckPO condition);

    List<AbilityPluginJdHpartyCheckPO> queryByAbilityPluginHpartyCheckIds(@Param("keys") List<Long> ids);

    List<AbilityPluginJdHpartyCheckPO> queryByCond(AbilityPluginJdHpartyCheckPO condition);

    /**
     * Reads every row with no filter, so a deploy id shared by several rows appears once per row.
     */
    @Select("select ability_plugin_deploy_id from ability_plugin_jd_hparty_check")
    List<Long> queryAllDeployIds();

    AbilityPluginJdHpartyCheckPO queryByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    int updateAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(AbilityPluginJdHpartyCheckPO vo);

    int deleteAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    int deleteAbilityPluginHpartyCheckByIds(@Param("keys") List<Long> ids);

    void deleteHpartyCheckByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    AbilityPluginJdHpartyCheckPO queryByAbilityPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    void updateByAbilityPluginDeployId(AbilityPluginJdHpartyCheckPO abilityPluginJdHpartyCheckPO);

    List<AbilityPluginJdHpartyCheckPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);
}
