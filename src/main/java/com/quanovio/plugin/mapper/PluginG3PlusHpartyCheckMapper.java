/*
 * Declares MyBatis operations on plugin-level check records. It covers single and batch insert,
 * lookups by id, id list or PO condition, and update by id. Records can be deleted by id, by id
 * list or by plugin id.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginG3PlusHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginG3PlusHpartyCheckMapper {

    Long insertSelective(PluginG3PlusHpartyCheckPO po);

    /**
     * The list is bound as records, and the returned int is the inserted row count.
     */
    int insertRecords(@Param("records") List<PluginG3PlusHpartyCheckPO> records);

    PluginG3PlusHpartyCheckPO queryLimitOne(PluginG3PlusHpartyCheckPO po);

    List<PluginG3PlusHpartyCheckPO> queryByPluginHpartyCheckIds(@Param("keys") List<Long> keys);

    List<PluginG3PlusHpartyCheckPO> queryByCond(PluginG3PlusHpartyCheckPO po);

    PluginG3PlusHpartyCheckPO queryByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    int updatePluginHpartyCheckByPluginHpartyCheckId(PluginG3PlusHpartyCheckPO po);

    int deletePluginHpartyCheckByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    /**
     * The id list is bound as keys, and the return value counts deleted rows.
     */
    int deletePluginHpartyCheckByIds(@Param("keys") List<Long> keys);

    /**
     * 根据 plugin id  删除
     * @param pluginId
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);
}
