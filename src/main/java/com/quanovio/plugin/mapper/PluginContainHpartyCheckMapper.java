/*
 * Declares MyBatis operations on plugin-level check records: primary-key CRUD, batch writes,
 * condition queries from a PO, lookup and delete by plugin id, and the list of polling tasks.
 * Unlike the token mapper, queryAllScheduleTask here returns the persistence objects themselves
 * rather than a view type.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginContainHpartyCheckMapper {
    /**
     * Each int return is the number of rows MyBatis reports as affected.
     */
    int deleteByPrimaryKey(Long id);

    int insert(PluginContainHpartyCheckPO record);

    int insertOrUpdate(PluginContainHpartyCheckPO record);

    int insertOrUpdateSelective(PluginContainHpartyCheckPO record);

    int insertSelective(PluginContainHpartyCheckPO record);

    PluginContainHpartyCheckPO selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(PluginContainHpartyCheckPO record);

    int updateByPrimaryKey(PluginContainHpartyCheckPO record);

    int updateBatch(List<PluginContainHpartyCheckPO> list);

    int batchInsert(@Param("list") List<PluginContainHpartyCheckPO> list);


    /**
     * 批量插入，提高效率
     * @param poList
     * @return
     */
    int insertRecords(@Param("records") List<PluginContainHpartyCheckPO> poList);

    /**
     * 根据PO中的字段查询实体（静值匹配），注意只会查询第一个
     * @param po
     * @return
     */
    PluginContainHpartyCheckPO queryLimitOne(PluginContainHpartyCheckPO po);


    /**
     * 根据条件查询PluginHpartyCheckPO
     * @param po
     * @return
     */
    List<PluginContainHpartyCheckPO> queryByCond(PluginContainHpartyCheckPO po);

    /**
     * 根据主键查询PluginHpartyCheckPO
     * @param pluginHpartyCheckId
     * @return
     */
    PluginContainHpartyCheckPO queryByPluginHpartyCheckId(@Param("pluginHpartyCheckId")Long pluginHpartyCheckId);

    /**
     * Expects at most one record per plugin: no match gives null, and several matches make MyBatis
     * throw TooManyResultsException.
     */
    PluginContainHpartyCheckPO queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据PluginHpartyCheckPO不为空的字段更新数据，比如生效状态或修改其他的业务数据
     * @param po
     * @return
     */
    int updatePluginHpartyCheckByPluginHpartyCheckId(PluginContainHpartyCheckPO po);

    /**
     * 根据主键删除PluginHpartyCheckPO
     * @param pluginHpartyCheckId
     * @return
     */
    int deletePluginHpartyCheckByPluginHpartyCheckId(@Param("pluginHpartyCheckId")Long pluginHpartyCheckId);

    /**
     * 根据主键批量删除PluginHpartyCheck
     * @param keys
     * @return
     */
    int deletePluginHpartyCheckByIds(@Param("keys")List<Long> keys);

    /**
     * 根据插件Id删除
     * @param pluginId
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 获取所有轮询任务
     *
     * @return
     */
    List<PluginContainHpartyCheckPO> queryAllScheduleTask();
}
