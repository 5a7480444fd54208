/*
 * Declares MyBatis mapper operations over AbilityPluginExtIpPO rows: a batch insert, a delete
 * taking Long keys, and two lookups using a PO as criteria.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityPluginExtIpMapper {
    /**
     * The records name lets the mapped SQL iterate over the list.
     */
    int insertRecords(@Param("records") List<AbilityPluginExtIpPO> records);

    AbilityPluginExtIpPO queryLimitOne(AbilityPluginExtIpPO abilityPluginExtIpPO);

    /**
     * The keys name lets the mapped SQL iterate over the list.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> keys);
    List<AbilityPluginExtIpPO> queryByCond(AbilityPluginExtIpPO abilityPluginExtIpPO);
}
