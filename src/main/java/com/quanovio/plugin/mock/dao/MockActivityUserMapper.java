/*
 * MyBatis mapper for customer records. Its key-based delete and select take a whole record as the
 * key, and it adds person-id lookup, filtered lists and batch writes.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityUserPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：客户管理 dao
 *
 */
@Mapper
public interface MockActivityUserMapper {

    /**
     * The key is given as an ActivityUserPo, and the mapped SQL reads the key fields from its
     * properties.
     */
    int deleteByPrimaryKey(ActivityUserPo id);

    int insert(ActivityUserPo record);

    int insertSelective(ActivityUserPo record);

    ActivityUserPo selectByPrimaryKey(ActivityUserPo id);

    List<ActivityUserPo> selectByAll(ActivityUserPo record);

    /**
     * Takes a record rather than a plain id and returns one row: null when none matches, and a
     * MyBatis error if several do.
     */
    ActivityUserPo selectByPersonId(ActivityUserPo activityUserPo);

    int updateByPrimaryKeySelective(ActivityUserPo record);

    int updateByPrimaryKey(ActivityUserPo record);

    int updateBatch(List<ActivityUserPo> list);

    int batchInsert(@Param("list") List<ActivityUserPo> list);
}
