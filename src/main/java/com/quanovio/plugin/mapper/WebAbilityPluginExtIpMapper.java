/*
 * MyBatis mapper for plugin extension IP records, used for batch insert, lookup and bulk delete by
 * plugin id.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WebAbilityPluginExtIpMapper {
    int insertRecords (@Param("records") List<AbilityPluginExtIpPO> records);
    AbilityPluginExtIpPO queryLimitOne(AbilityPluginExtIpPO po);
    /**
     * The list is bound under the name "keys", which the mapped delete statement must use.
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);
    List<AbilityPluginExtIpPO> queryByCond(AbilityPluginExtIpPO condEntity);
}
