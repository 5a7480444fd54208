package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityPluginJwtPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 能力插件-JWT扩展表 数据库操作接口类
 */
public interface AbilityPluginJwtMapper {

    /**
     * 批量插入
     * @param records
     * @return
     */
    int insertRecords(@Param("records") List<AbilityPluginJwtPO> records);

    /**
     * 查询单条数据
     * @param condition
     * @return
     */
    AbilityPluginJwtPO queryLimitOne(AbilityPluginJwtPO condition);

    /**
     * 根据能力插件ID删除
     * @param keys
     * @return
     */
    int deleteEntityByAbilityPluginIds(@Param("keys") List<Long> keys);

    /**
     * 根据条件查询
     * @param condition
     * @return
     */
    List<AbilityPluginJwtPO> queryByCond(AbilityPluginJwtPO condition);

}
