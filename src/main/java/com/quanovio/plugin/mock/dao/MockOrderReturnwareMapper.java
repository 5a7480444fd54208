package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.OrderReturnware;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 申请售后商品信息表(psms_order_returnware)表数据库访问层
 */
@Mapper
public interface MockOrderReturnwareMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param returnwareId 主键
     * @return 实例对象
     */
    OrderReturnware queryById(Integer returnwareId);

    /**
     * 查询指定行数据
     *
     * @param orderReturnware 查询条件
     * @return 对象列表
     */
    List<OrderReturnware> queryAllByLimit(OrderReturnware orderReturnware);


    /**
     * Returns one object: MyBatis throws TooManyResultsException if the service id matches more
     * than one row, and returns null if it matches none. Callers needing every row for a service
     * must use a list query such as queryAllByLimit.
     */
    OrderReturnware qryOrderReturnByServiceId(String serviceId);

    /**
     * 统计总行数
     *
     * @param orderReturnware 查询条件
     * @return 总行数
     */
    long count(OrderReturnware orderReturnware);

    /**
     * 新增数据
     *
     * @param orderReturnware 实例对象
     * @return 影响行数
     */
    int insert(OrderReturnware orderReturnware);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderReturnware> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<OrderReturnware> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderReturnware> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<OrderReturnware> entities);

    /**
     * 修改数据
     *
     * @param orderReturnware 实例对象
     * @return 影响行数
     */
    int update(OrderReturnware orderReturnware);

    /**
     * 通过主键删除数据
     *
     * @param returnwareId 主键
     * @return 影响行数
     */
    int deleteById(Integer returnwareId);

}
