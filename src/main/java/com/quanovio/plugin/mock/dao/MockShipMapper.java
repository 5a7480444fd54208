package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.domain.Ship;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 发货单Mapper接口
 */
@Mapper
public interface MockShipMapper
{
    /**
     * 查询发货单
     * 
     * @param id 发货单ID
     * @return 发货单
     */
    public Ship selectShipById(Long id);

    /**
     * 查询发货单列表
     * 
     * @param ship 发货单
     * @return 发货单集合
     */
    public List<Ship> selectShipList(Ship ship);

    /**
     * 新增发货单
     * 
     * @param ship 发货单
     * @return 结果
     */
    public int insertShip(Ship ship);

    /**
     * 修改发货单
     * 
     * @param ship 发货单
     * @return 结果
     */
    public int updateShip(Ship ship);

    /**
     * 删除发货单
     * 
     * @param id 发货单ID
     * @return 结果
     */
    public int deleteShipById(Long id);

    /**
     * 批量删除发货单
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteShipByIds(Long[] ids);

    /**
     * Single result: null when no row has this package id, TooManyResultsException if several do.
     */
    public Ship selectShipByPackgeId(String packgeId);

    /**
     * Empty list, never null, when no row matches this order id.
     */
    List<Ship> selectShipByOrderId(String orderId);
}
