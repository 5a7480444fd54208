/*
 * Declares MyBatis statements for plugin multi-party check rows, addressed by check id, by plugin
 * id or by a list of ids bound under the name keys. None carries inline SQL, so each method
 * resolves to the statement whose id matches its name.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginMultiHpartyCheckMapper {

    /**
     * 插入
     */
    Long insertSelective(PluginMultiHpartyCheckPO cond);

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginMultiHpartyCheckPO> recordList);

    /**
     * 查询单条
     */
    PluginMultiHpartyCheckPO queryLimitOne(PluginMultiHpartyCheckPO cond);

    /**
     * 批量查询
     */
    List<PluginMultiHpartyCheckPO> queryByPluginHpartyCheckIds(@Param("keys") List<Long> idList);

    /**
     * 按条件查询多笔
     */
    List<PluginMultiHpartyCheckPO> queryByCond(PluginMultiHpartyCheckPO record);

    PluginMultiHpartyCheckPO queryByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    /**
     * Returns a single object, so MyBatis throws TooManyResultsException if the statement yields
     * more than one row for the plugin.
     */
    PluginMultiHpartyCheckPO queryByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据主键更新
     */
    int updatePluginHpartyCheckByPluginHpartyCheckId(PluginMultiHpartyCheckPO updateRecord);

    int deletePluginHpartyCheckByPluginHpartyCheckId(@Param("pluginHpartyCheckId")Long pluginHpartyCheckId);

    int deletePluginHpartyCheckByIds(@Param("keys") List<Long> idList);

    void deleteByPluginId(@Param("pluginId") Long pluginId);

    List<PluginMultiHpartyCheckPO> queryAllScheduleTask();
}
