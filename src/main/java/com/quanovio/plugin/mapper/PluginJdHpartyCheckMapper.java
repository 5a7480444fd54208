/*
 * Declares MyBatis operations on plugin check rows, addressed by check id, by a list of check ids,
 * by a condition object, or by plugin id. None carries inline SQL, so each must map to a mapper
 * XML statement of the same name.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PluginJdHpartyCheckMapper {

    Long insertSelective(PluginJdHpartyCheckPO record);

    int insertRecords(@Param("records") List<PluginJdHpartyCheckPO> records);

    PluginJdHpartyCheckPO queryLimitOne(PluginJdHpartyCheckPO condition);

    List<PluginJdHpartyCheckPO> queryByPluginHpartyCheckIds(@Param("keys") List<Long> ids);

    List<PluginJdHpartyCheckPO> queryByCond(PluginJdHpartyCheckPO condition);

    PluginJdHpartyCheckPO queryByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    /**
     * Has a single-row result, so MyBatis raises an error if several rows share the plugin id.
     */
    PluginJdHpartyCheckPO queryByPluginId(@Param("pluginId") Long pluginId);

    int updatePluginHpartyCheckByPluginHpartyCheckId(PluginJdHpartyCheckPO vo);

    int deletePluginHpartyCheckByPluginHpartyCheckId(@Param("pluginHpartyCheckId") Long pluginHpartyCheckId);

    int deletePluginHpartyCheckByIds(@Param("keys") List<Long> ids);

    void deleteByPluginId(@Param("pluginId") Long pluginId);

    List<PluginJdHpartyCheckPO> queryAllScheduleTask();
}
