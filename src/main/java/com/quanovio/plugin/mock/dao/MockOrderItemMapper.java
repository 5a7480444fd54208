package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 订单明细Mapper接口
 */
@Mapper
public interface MockOrderItemMapper
{
    /**
     * 查询订单明细
     * 
     * @param id 订单明细ID
     * @return 订单明细
     */
    public OrderItem selectOrderItemById(Long id);

    /**
     * 查询订单明细列表
     * 
     * @param orderItem 订单明细
     * @return 订单明细集合
     */
    public List<OrderItem> selectOrderItemList(OrderItem orderItem);

    /**
     * 新增订单明细
     * 
     * @param orderItem 订单明细
     * @return 结果
     */
    public int insertOrderItem(OrderItem orderItem);

    /**
     * 修改订单明细
     * 
     * @param orderItem 订单明细
     * @return 结果
     */
    public int updateOrderItem(OrderItem orderItem);

    /**
     * 删除订单明细
     * 
     * @param id 订单明细ID
     * @return 结果
     */
    public int deleteOrderItemById(@Param("orderId") String id);

    /**
     * 批量删除订单明细
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteOrderItemByIds(Long[] ids);

    //批量新增订单明细
    void insertOrderItems(@Param("orderItems")List<OrderItem> orderItems);

    //调用接口查询订单
    List<OrderItem> selectOrderItemByOrderIds(@Param("orderIds")List<String> orderIds);

    //订单明细查询退货跳转。
    List<OrderItem> selectOrderItemByOrderId(String orderId);
}
