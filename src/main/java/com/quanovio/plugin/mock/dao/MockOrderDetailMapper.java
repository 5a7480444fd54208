package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.OrderDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 订单明细表(psms_order_detail)表数据库访问层
 */
@Mapper
public interface MockOrderDetailMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param orderDetailId 主键
     * @return 实例对象
     */
    OrderDetail queryById(Integer orderDetailId);

    /**
     * 查询指定行数据
     *
     * @param orderDetail 查询条件
     * @return 对象列表
     */
    List<OrderDetail> queryAllByLimit(OrderDetail orderDetail);

    List<OrderDetail> queryAllByServiceId(String serviceId);

    /**
     * Bound as serviceIds, so a foreach over it must use that name. Returns an empty list, not
     * null, when no rows match.
     */
    List<OrderDetail> queryAllByServiceIds(@Param("serviceIds") List<String> serviceIds);

    /**
     * 统计总行数
     *
     * @param orderDetail 查询条件
     * @return 总行数
     */
    long count(OrderDetail orderDetail);

    /**
     * 新增数据
     *
     * @param orderDetail 实例对象
     * @return 影响行数
     */
    int insert(OrderDetail orderDetail);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderDetail> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<OrderDetail> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderDetail> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<OrderDetail> entities);

    /**
     * 修改数据
     *
     * @param orderDetail 实例对象
     * @return 影响行数
     */
    int update(OrderDetail orderDetail);

    /**
     * 通过主键删除数据
     *
     * @param orderDetailId 主键
     * @return 影响行数
     */
    int deleteById(Integer orderDetailId);

    /**
     * 售后退单查询
     */
    List<OrderDetail> qryOrderReturnProduct(String orderId);

}
