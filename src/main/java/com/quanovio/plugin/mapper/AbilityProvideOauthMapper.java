/*
 * MyBatis mapper for AbilityProvideOauthPo records keyed by a String abilityId. MyBatis binds each
 * method to the mapped statement of the same name at runtime.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.AbilityProvideOauthPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AbilityProvideOauthMapper {
    /**
     * The int results of the write methods are the row counts MyBatis reports.
     */
    int deleteByPrimaryKey(String abilityId);

    int insert(AbilityProvideOauthPo record);

    int insertOrUpdate(AbilityProvideOauthPo record);

    int insertOrUpdateSelective(AbilityProvideOauthPo record);

    int insertSelective(AbilityProvideOauthPo record);

    AbilityProvideOauthPo selectByPrimaryKey(String abilityId);

    int updateByPrimaryKeySelective(AbilityProvideOauthPo record);

    int updateByPrimaryKey(AbilityProvideOauthPo record);

    int updateBatch(List<AbilityProvideOauthPo> list);

    int batchInsert(@Param("list") List<AbilityProvideOauthPo> list);

    int updateBatchSelective(List<AbilityProvideOauthPo> list);

    AbilityProvideOauthPo selectByAllOne(AbilityProvideOauthPo record);

    List<AbilityProvideOauthPo> selectByAll(AbilityProvideOauthPo record);
}
