/*
 * MyBatis mapper for check-append rows: batch insert, lookups that take a PO whose fields act as
 * the query condition, and deletion by plugin id.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.HpartyCheckAppendPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface HpartyCheckAppendMapper {

    int insertRecords(@Param("records") List<HpartyCheckAppendPO> records);

    HpartyCheckAppendPO queryLimitOne(HpartyCheckAppendPO cond);

    /**
     * The plugin ids are bound under the name keys; the int is the number of rows deleted.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    List<HpartyCheckAppendPO> queryByCond(HpartyCheckAppendPO cond);
}
