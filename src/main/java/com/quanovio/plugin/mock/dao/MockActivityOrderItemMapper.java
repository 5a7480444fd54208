/*
 * MyBatis mapper for order-item rows. Its key-based delete and select take a whole record object
 * as the key, and it also has filtered lists and batch writes.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：订单明细 dao
 */
@Mapper
public interface MockActivityOrderItemMapper {

    /**
     * The key is passed as an ActivityOrderItemPo rather than a scalar, so the mapped SQL reads
     * the key fields from that object's properties.
     */
    int deleteByPrimaryKey(ActivityOrderItemPo id);

    int insert(ActivityOrderItemPo record);

    int insertSelective(ActivityOrderItemPo record);

    /**
     * Same record-as-key pattern as the delete. It returns null when no row matches.
     */
    ActivityOrderItemPo selectByPrimaryKey(ActivityOrderItemPo id);

    /**
     * Returns every row matching the filter record, or an empty list.
     */
    List<ActivityOrderItemPo> selectByAll(ActivityOrderItemPo record);

    int updateByPrimaryKeySelective(ActivityOrderItemPo record);

    int updateByPrimaryKey(ActivityOrderItemPo record);

    int updateBatch(List<ActivityOrderItemPo> list);

    int batchInsert(@Param("list") List<ActivityOrderItemPo> list);
}
