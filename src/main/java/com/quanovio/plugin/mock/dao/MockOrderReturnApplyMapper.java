package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 售后服务/申请记录表(psms_order_return_apply)表数据库访问层
 */
@Mapper
public interface MockOrderReturnApplyMapper {


    /**
     * Keyed by order id, whereas queryById takes the return service number. Returns a list, so
     * callers must not assume one application per order. It is empty, not null, when none exist.
     * The value is bound as orderId, so the statement must use that name.
     */
    List<OrderReturnApply> queryByOrderId(@Param("orderId") String orderId);
    /**
     * 通过ID查询单条数据
     *
     * @param serviceId 退单服务号
     * @return 实例对象
     */
    OrderReturnApply queryById(@Param("serviceId") String serviceId);

    /**
     * 查询指定行数据
     *
     * @param orderReturnApply 查询条件
     * @return 对象列表
     */
    List<OrderReturnApply> queryAllByLimit(OrderReturnApply orderReturnApply);

    /**
     * 查询退单完成数据
     * @param orderReturnApply 查询条件
     * @return 对象列表
     */
    List<OrderReturnApply> queryOverReturn(OrderReturnApply orderReturnApply);


    /**
     * 统计总行数
     *
     * @param orderReturnApply 查询条件
     * @return 总行数
     */
    long count(OrderReturnApply orderReturnApply);

    /**
     * 新增数据
     *
     * @param orderReturnApply 实例对象
     * @return 影响行数
     */
    int insert(OrderReturnApply orderReturnApply);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderReturnApply> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<OrderReturnApply> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderReturnApply> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<OrderReturnApply> entities);

    /**
     * 修改数据
     *
     * @param orderReturnApply 实例对象
     * @return 影响行数
     */
    int update(OrderReturnApply orderReturnApply);

    /**
     * 通过主键删除数据
     *
     * @param orderReturnApplyId 主键
     * @return 影响行数
     */
    int deleteById(Integer orderReturnApplyId);

}
