/*
 * MyBatis mapper contract for PluginHpartyCheckPO records, offering inserts, lookups by id, id
 * list or condition object, updates and deletes by id, and removal of every row bound to a
 * pluginId.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginHpartyCheckMapper {
    Long insertSelective(PluginHpartyCheckPO plugin_hparty_check);

    int insertRecords(@Param("records") List<PluginHpartyCheckPO> list);

    PluginHpartyCheckPO queryLimitOne(PluginHpartyCheckPO vo);

    List<PluginHpartyCheckPO> queryByPluginHpartyCheckIds(@Param("keys") List<Long> ids);

    List<PluginHpartyCheckPO> queryByCond(PluginHpartyCheckPO cond);

    PluginHpartyCheckPO queryByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    int updatePluginHpartyCheckByPluginHpartyCheckId(PluginHpartyCheckPO plugin_hparty_check);

    int deletePluginHpartyCheckByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    int deletePluginHpartyCheckByIds(@Param("keys") List<Long> ids);

    /**
     * The argument is called id in Java but bound as pluginId, which is the name the mapped SQL
     * must use.
     */
    void deleteByPluginId(@Param("pluginId") Long id);
}
