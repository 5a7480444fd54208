/*
 * MyBatis mapper for product groups. Rows can be reached either by String id or by group code,
 * with single and batch writes.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：商品组管理 dao
 */
@Mapper
public interface MockActivityProductGroupMapper {

    int deleteByPrimaryKey(String id);

    int insert(ActivityProductGroupPo record);

    int insertSelective(ActivityProductGroupPo record);

    ActivityProductGroupPo selectByPrimaryKey(String id);

    /**
     * Returns a single group. MyBatis throws if the code matches more than one row, and returns
     * null if it matches none.
     */
    ActivityProductGroupPo selectByGroupCode(@Param("groupCode") String groupCode);

    int updateByPrimaryKeySelective(ActivityProductGroupPo record);

    int updateByPrimaryKey(ActivityProductGroupPo record);

    /**
     * A second update path whose match comes from the record's groupCode rather than its id. The
     * returned row count shows how many groups were changed.
     */
    int updateByGroupCode(ActivityProductGroupPo record);

    int updateBatch(List<ActivityProductGroupPo> list);

    int batchInsert(@Param("list") List<ActivityProductGroupPo> list);
}
