/*
 * MyBatis mapper for order-tracking rows, keyed by a Long id, with lookup of all entries for an
 * order and batch insert.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityOrderTrackPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：订单追踪 dao
 */
@Mapper
public interface MockActivityOrderTrackMapper {

    int deleteByPrimaryKey(Long id);

    int insert(ActivityOrderTrackPo record);

    int insertSelective(ActivityOrderTrackPo record);

    ActivityOrderTrackPo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ActivityOrderTrackPo record);

    int updateByPrimaryKey(ActivityOrderTrackPo record);

    /**
     * Returns all track rows for the order, or an empty list when there are none.
     */
    List<ActivityOrderTrackPo> selectByOrderId(@Param("orderId") String orderId);

    int batchInsert(@Param("list") List<ActivityOrderTrackPo> list);
}
