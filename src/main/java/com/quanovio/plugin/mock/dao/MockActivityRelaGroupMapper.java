/*
 * MyBatis mapper for group-to-scope relation rows, keyed by a String id, with single and batch
 * inserts and updates.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityRelaGroupPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：商品组与范围关系管理 dao
 */
@Mapper
public interface MockActivityRelaGroupMapper {

    int deleteByPrimaryKey(String id);

    int insert(ActivityRelaGroupPo record);

    int insertSelective(ActivityRelaGroupPo record);

    ActivityRelaGroupPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(ActivityRelaGroupPo record);

    int updateByPrimaryKey(ActivityRelaGroupPo record);

    int updateBatch(List<ActivityRelaGroupPo> list);

    int batchInsert(@Param("list") List<ActivityRelaGroupPo> list);
}
