/*
 * Declares MyBatis operations on advanced refresh settings: primary-key CRUD, batch writes, and
 * one lookup, one update and one delete keyed by plugin id or refresh id.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.ContainTokenAdvancedRefreshPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContainTokenAdvancedRefreshMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ContainTokenAdvancedRefreshPo record);

    int insertOrUpdate(ContainTokenAdvancedRefreshPo record);

    int insertOrUpdateSelective(ContainTokenAdvancedRefreshPo record);

    int insertSelective(ContainTokenAdvancedRefreshPo record);

    ContainTokenAdvancedRefreshPo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ContainTokenAdvancedRefreshPo record);

    int updateByPrimaryKey(ContainTokenAdvancedRefreshPo record);

    int updateBatch(List<ContainTokenAdvancedRefreshPo> list);

    int batchInsert(@Param("list") List<ContainTokenAdvancedRefreshPo> list);

    /**
     * Returns one PO; more than one row for the plugin makes MyBatis throw.
     */
    ContainTokenAdvancedRefreshPo selectAllByPluginId(@Param("pluginId") Long pluginId);

    /**
     * The argument is named updated, so the SQL must reach its fields as updated.field rather than
     * by bare property name.
     */
    int updateByTokenAdvancedRefreshId(@Param("updated") ContainTokenAdvancedRefreshPo updated);

    int deleteByPluginId(@Param("pluginId") Long pluginId);
}
