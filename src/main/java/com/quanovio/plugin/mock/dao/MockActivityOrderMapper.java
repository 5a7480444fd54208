/*
 * MyBatis mapper for activity orders. It covers key-based CRUD, lookup by order id, filtered
 * lists, and paged retrieval driven by a parameter map with a separate count.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：订单 dao
 */
@Mapper
public interface MockActivityOrderMapper {

    int deleteByPrimaryKey(Long id);

    int insert(ActivityOrderPo record);

    int insertSelective(ActivityOrderPo record);

    List<ActivityOrderPo> selectOrderList(ActivityOrderPo record);

    /**
     * Returns null when no order matches. If more than one row matches, MyBatis throws rather than
     * picking one.
     */
    ActivityOrderPo selectByOrderId(@Param("orderId") String orderId);

    ActivityOrderPo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ActivityOrderPo record);

    List<ActivityOrderPo> selectByAll(ActivityOrderPo record);

    int updateByPrimaryKey(ActivityOrderPo record);

    int updateBatch(List<ActivityOrderPo> list);

    int batchInsert(@Param("list") List<ActivityOrderPo> list);

    /**
     * Map keys become named parameters in the mapped SQL.
     */
    List<ActivityOrderPo> selectOrderPage(Map<String, Object> params);

    /**
     * Takes the same kind of parameter map as selectOrderPage, so a caller can build one map to
     * get both a page and its total.
     */
    int selectOrderPageCount(Map<String, Object> params);
}
