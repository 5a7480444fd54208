/*
 * Declares the MyBatis statements that insert, read, update and delete ability plugin multi-party
 * check rows, keyed either by their own check id or by a plugin deploy id. Only queryAllDeployIds
 * carries inline SQL. MyBatis binds each other method to a statement whose id matches the method
 * name, so renaming a method or a @Param value must be matched in that statement.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginMultiHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface AbilityPluginMultiHpartyCheckMapper {

    /**
     * 插入
     */
    Long insertSelective(AbilityPluginMultiHpartyCheckPO cond);

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<AbilityPluginMultiHpartyCheckPO> recordList);

    /**
     * 查询单条
     */
    AbilityPluginMultiHpartyCheckPO queryLimitOne(AbilityPluginMultiHpartyCheckPO cond);

    /**
     * 批量查询
     */
    List<AbilityPluginMultiHpartyCheckPO> queryByAbilityPluginHpartyCheckIds(@Param("keys") List<Long> idList);

    /**
     * 按条件查询多笔
     */
    List<AbilityPluginMultiHpartyCheckPO> queryByCond(AbilityPluginMultiHpartyCheckPO record);

    /**
     * With no filter or DISTINCT, every row contributes its deploy id, so a deploy id held by two
     * rows appears twice in the list.
     */
    @Select("select ability_plugin_deploy_id from atp_ability_plugin_multi_hparty_check")
    List<Long> queryAllDeployIds();

    AbilityPluginMultiHpartyCheckPO queryByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId")Long abilityPluginHpartyCheckId);

    /**
     * 根据主键更新
     */
    int updateAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(AbilityPluginMultiHpartyCheckPO updateRecord);

    int deleteAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId")Long abilityPluginHpartyCheckId);

    int deleteAbilityPluginHpartyCheckByIds(@Param("keys") List<Long> idList);

    /**
     * Returns void, so callers cannot tell how many rows were removed.
     */
    void deleteHpartyCheckByPluginDeployId(@Param("abilityPluginDeployId")Long abilityPluginDeployId);

    /**
     * 通过abilityPluginDeployId查询数据
     */
    AbilityPluginMultiHpartyCheckPO queryByAbilityPluginDeployId(@Param("abilityPluginDeployId")Long abilityPluginDeployId);

    void updateByAbilityPluginDeployId(AbilityPluginMultiHpartyCheckPO abilityPluginMultiHpartyCheckPO);

    /**
     * 通过abilityPluginDeployId查询插件信息
     */
    List<AbilityPluginMultiHpartyCheckPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);
}
