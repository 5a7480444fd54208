/*
 * Declares the database operations on the priority plugin extension table: batch insert of rows,
 * lookups by a filled-in example object for one or many rows, and batch delete by ability plugin
 * ID.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.PluginPriorityPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 优先级插件表 Mapper 接口
 */

public interface PluginPriorityMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<PluginPriorityPO> records);

    // 按条件查询一条
    PluginPriorityPO queryLimitOne(PluginPriorityPO pluginPriorityPO);

    /**
     * 根据能力插件ID删除实体
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);

    List<PluginPriorityPO> queryByCond(PluginPriorityPO pluginPriorityPO);
}
