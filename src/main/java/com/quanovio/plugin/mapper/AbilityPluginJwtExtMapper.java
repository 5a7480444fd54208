package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginJwtExtPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Extension rows are deleted by pluginId, while AbilityPluginJwtMapper deletes by abilityPluginId.
 * queryLimitOne yields one row, or null when nothing matches.
 */
public interface AbilityPluginJwtExtMapper {

    /**
     * 批量插入
     * @param records
     * @return
     */
    int insertRecords(@Param("records") List<AbilityPluginJwtExtPO> records);


    /**
     * 查询单条数据
     * @param condition
     * @return
     */
    AbilityPluginJwtExtPO queryLimitOne(AbilityPluginJwtExtPO condition);

    /**
     * 根据插件ID删除
     * @param keys
     * @return
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> keys);

    /**
     * 根据条件查询
     * @param condition
     * @return
     */
    List<AbilityPluginJwtExtPO> queryByCond(AbilityPluginJwtExtPO condition);
}
