/*
 * Declares MyBatis operations on check-configuration records, each with its own id and a plugin
 * deploy id. Methods that take a whole PO expose its properties to the mapped statement by name.
 * @Param gives list and id arguments the names those statements refer to. Besides insert, query,
 * update and delete by record id or id list, records can be read, updated and deleted by deploy
 * id.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginG3PlusHpartyCheckMapper {

    /**
     * MyBatis returns an insert's affected row count, so this Long is a count, not a key.
     */
    public Long insertSelective(AbilityPluginG3PlusHpartyCheckPO po);

    public int insertRecords(@Param("records") List<AbilityPluginG3PlusHpartyCheckPO> records);

    public com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO queryLimitOne(AbilityPluginG3PlusHpartyCheckPO po);

    public List<com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO> queryByAbilityPluginHpartyCheckIds(@Param("keys") List<Long> keys);

    public List<com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO> queryByCond(AbilityPluginG3PlusHpartyCheckPO po);

    public AbilityPluginG3PlusHpartyCheckPO queryByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    public int updateAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(AbilityPluginG3PlusHpartyCheckPO po);

    public int deleteAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId") Long abilityPluginHpartyCheckId);

    public int deleteAbilityPluginHpartyCheckByIds(@Param("keys") List<Long> keys);

    /**
     * Declared void, so callers get no count of deleted rows.
     */
    void deleteHpartyCheckByPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    /**
     * 根据 插件布码id 查询
     * @param abilityPluginDeployId 插件布码id
     * @return AbilityPluginG3PlusHpartyCheckPO
     */
    AbilityPluginG3PlusHpartyCheckPO queryByAbilityPluginDeployId(@Param("abilityPluginDeployId") Long abilityPluginDeployId);

    /**
     * 根据 插件布码id 更新
     * @param po po
     */
    void updateByAbilityPluginDeployId(AbilityPluginG3PlusHpartyCheckPO po);

    /**
     * Takes several deploy ids, where queryByAbilityPluginDeployId takes one.
     */
    List<AbilityPluginG3PlusHpartyCheckPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds") List<Long> abilityPluginDeployIds);
}
