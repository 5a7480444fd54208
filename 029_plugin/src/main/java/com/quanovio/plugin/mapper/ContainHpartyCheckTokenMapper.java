/*
 * MyBatis mapper for the token table. It offers batch insert, lookups, delete by plugin id, and
 * the count, selective insert and update calls that the Redis sync uses.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * @desc token数据
 */
public interface ContainHpartyCheckTokenMapper {

    /**
     * The list is bound under the parameter name "records".
     */
    int insertRecords(@Param("records") List<ContainHpartyCheckTokenPO> insertDataList);

    List<ContainHpartyCheckTokenPO> selectAll();

    ContainHpartyCheckTokenPO queryLimitOne(ContainHpartyCheckTokenPO po);
    
    /**
     * Counts rows in jd_hparty_check_token whose orgid matches the argument. pluginDataSync treats
     * any result above 0 as meaning the row exists.
     */
    @Select("select count(1) from jd_hparty_check_token where orgid = #{orgid}")
    Long queryCountByOrgid(String orgid);
    
    /**
     * The plugin id list is bound under the parameter name "keys".
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);

    List<ContainHpartyCheckTokenPO> queryByCond(ContainHpartyCheckTokenPO po);
    
    Long insertSelective(ContainHpartyCheckTokenPO po);

    int updateHpartyCheckTokenByCond(ContainHpartyCheckTokenPO po);
}
