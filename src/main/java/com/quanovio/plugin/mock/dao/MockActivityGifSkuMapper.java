/*
 * MyBatis mapper for order gift-SKU rows: it inserts one record and lists the gifts of an order.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityGifSkuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：订单赠品 dao
 */
@Mapper
public interface MockActivityGifSkuMapper {

    int insertSelective(ActivityGifSkuPo record);

    List<ActivityGifSkuPo> selectByOrderId(@Param("orderId") String orderId);
}
