/*
 * MyBatis mapper for activity records keyed by a String id. It offers single and batch inserts and
 * updates plus a filtered list query, each run by the mapped SQL.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：活动单 dao
 */
@Mapper
public interface MockActivityMapper {

    /**
     * For each write method here, MyBatis returns the number of rows affected, so 0 means no
     * record matched.
     */
    int deleteByPrimaryKey(String id);

    int insert(ActivityPo record);

    int insertSelective(ActivityPo record);

    ActivityPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(ActivityPo record);

    int updateByPrimaryKey(ActivityPo record);

    int updateBatch(List<ActivityPo> list);

    int batchInsert(@Param("list") List<ActivityPo> list);

    /**
     * The filter is a whole ActivityPo, so the mapped SQL reads its properties as conditions.
     */
    List<ActivityPo> selectActivityList(ActivityPo record);
}
