/*
 * Declares MyBatis operations on the records binding an ability-plugin deployment to its check,
 * looked up by binding id, by deployment id, or by conditions held in a PO. Only queryAllDeployIds
 * carries its SQL inline; the other statements are bound by method name, and each @Param name is
 * the name their SQL uses for that argument.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginContainHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface AbilityPluginContainHpartyCheckMapper {


    /**
     * MyBatis gives an insert's affected row count as its result, so this Long is a count of rows
     * written.
     */
    Long insertSelective(AbilityPluginContainHpartyCheckPO po);


    /**
     * 批量插入，提高效率
     * @param poList
     * @return
     */
    int insertRecords(@Param("records") List<AbilityPluginContainHpartyCheckPO> poList);

    /**
    * 根据PO中的字段查询实体（静值匹配），注意只会查询第一个
    * @param po
    * @return
    */
    AbilityPluginContainHpartyCheckPO queryLimitOne(AbilityPluginContainHpartyCheckPO po);


    /**
    * 根据条件查询AbilityPluginHpartyCheckPO
    * @param po
    * @return
    */
    List<AbilityPluginContainHpartyCheckPO> queryByCond(AbilityPluginContainHpartyCheckPO po);


    /**
     * There is no WHERE or DISTINCT, so the result holds one deployment id per row of the whole
     * table, repeats included.
     */
    @Select("select ability_plugin_deploy_id from atp_ability_plugin_contain_hparty_check")
    List<Long> queryAllDeployIds();

    /**
    * 根据主键查询AbilityPluginHpartyCheckPO
    * @param abilityPluginHpartyCheckId
    * @return
    */
    AbilityPluginContainHpartyCheckPO queryByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId")Long abilityPluginHpartyCheckId);


    /**
    * 根据AbilityPluginHpartyCheckPO不为空的字段更新数据，比如生效状态或修改其他的业务数据
    *
    * @param po
    * @return
    */
    int updateAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(AbilityPluginContainHpartyCheckPO po);

    /**
    * 根据主键删除AbilityPluginHpartyCheckPO
    * @param abilityPluginHpartyCheckId
    * @return
    */
    int deleteAbilityPluginHpartyCheckByAbilityPluginHpartyCheckId(@Param("abilityPluginHpartyCheckId")Long abilityPluginHpartyCheckId);


    /**
     * 根据主键删除批量删除AbilityPluginHpartyCheck
     * @param keys
     * @return
     */
    int deleteAbilityPluginHpartyCheckByIds(@Param("keys")List<Long> keys);

    /**
     * 根据主键批量查询能力插件互斥凭证绑定关系
     * @param keys
     * @return
     */
    List<AbilityPluginContainHpartyCheckPO> queryByAbilityPluginHpartyCheckIds(@Param("keys")List<Long> keys);

    /**
     * 根据能力插件部署关系id删除互斥凭证绑定关系
     */
    void deleteHpartyCheckByPluginDeployId(@Param("abilityPluginDeployId")Long abilityPluginDeployId);

    /**
     * A single-object return: MyBatis yields null when no row matches and throws
     * TooManyResultsException when more than one does, so this relies on one binding per
     * deployment.
     */
    AbilityPluginContainHpartyCheckPO queryByAbilityPluginDeployId(@Param("abilityPluginDeployId")Long abilityPluginDeployId);

    /**
     * 根据部署关系id更新互斥凭证绑定关系
     */
    void updateByAbilityPluginDeployId(AbilityPluginContainHpartyCheckPO po);


    /**
     * 根据部署关系id查询
     * @return
     */
    List<AbilityPluginContainHpartyCheckPO> queryPluginByPluginDeployIds(@Param("abilityPluginDeployIds")List<Long> abilityPluginDeployIds);
}
