package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 订单Mapper接口
 */
@Mapper
public interface MockOrderMapper
{
    /**
     * 查询订单信息表
     * 
     * @param id 订单信息ID
     * @return 订单信息
     */
    public Order selectOrderById(Long id);

    /**
     * 查询订单信息表列表
     * 
     * @param order 订单信息
     * @return 订单信息集合
     */
    public List<Order> selectOrderList(Order order);

    /**
     * 新增订单信息
     * 
     * @param order 订单信息
     * @return 结果
     */
    public int insertOrder(Order order);

    /**
     * 修改订单信息
     * 
     * @param order 订单信息
     * @return 结果
     */
    public int updateOrder(Order order);

    /**
     * 删除订单信息
     * 
     * @param id 订单信息ID
     * @return 结果
     */
    public int deleteOrderById(Long id);

    /**
     * 批量删除订单信息
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteOrderByIds(Long[] ids);

    //根据订单id查询订单
    public Order selectOrderByOrderId(String orderId);

    //调用物流接口
    List<OrderTrack> selectOrderTask(String orderId);

    //根据包裹ID查询订单物流信息。
    List<OrderTrack> selectOrderTaskBypackageId(String packageId);

    //新增订单物流信息
    int insertOrderTrack(OrderTrack orderTrack);


}
