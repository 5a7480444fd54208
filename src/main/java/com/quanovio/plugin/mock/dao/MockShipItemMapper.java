package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 发货单详细Mapper接口
 */
@Mapper
public interface MockShipItemMapper
{
    /**
     * 查询发货单详细
     * 
     * @param id 发货单详细ID
     * @return 发货单详细
     */
    public ShipItem selectShipItemById(Long id);

    /**
     * 查询发货单详细列表
     * 
     * @param shipItem 发货单详细
     * @return 发货单详细集合
     */
    public List<ShipItem> selectShipItemList(ShipItem shipItem);

    /**
     * 新增发货单详细
     * 
     * @param shipItem 发货单详细
     * @return 结果
     */
    public int insertShipItem(ShipItem shipItem);

    /**
     * 修改发货单详细
     * 
     * @param shipItem 发货单详细
     * @return 结果
     */
    public int updateShipItem(ShipItem shipItem);

    /**
     * 删除发货单详细
     * 
     * @param id 发货单详细ID
     * @return 结果
     */
    public int deleteShipItemById(Long id);

    /**
     * 批量删除发货单详细
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteShipItemByIds(Long[] ids);
    //批量添加发货单详情
    void insertShipItems(@Param("orderItems") List<ShipItem> orderItems);
    //调用接口使用发货单明细，根据包裹ID查询发货单明细
    List<ShipItem> selectShipItemByShipIds(@Param("packageIds")List<String> packageIds);

    //退货时，根据订单id查订单明细
    List<ShipItem> selectShipItemByOrderIds(@Param("orderIds")List<String> orderIds);

    //查询已发货数量。
    List<ShipItem> selectDeliveredItemByOrderId(String orderId);
}
