package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.OrderCustomer;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 客户补充信息(psms_order_customer)表数据库访问层
 */
@Mapper
public interface MockOrderCustomerMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    OrderCustomer queryById(Integer id);

    /**
     * 查询指定行数据
     *
     * @param orderCustomer 查询条件
     * @return 对象列表
     */
    List<OrderCustomer> queryAllByLimit(OrderCustomer orderCustomer);


    /**
     * 统计总行数
     *
     * @param orderCustomer 查询条件
     * @return 总行数
     */
    long count(OrderCustomer orderCustomer);

    /**
     * 新增数据
     *
     * @param orderCustomer 实例对象
     * @return 影响行数
     */
    int insert(OrderCustomer orderCustomer);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderCustomer> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<OrderCustomer> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<OrderCustomer> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<OrderCustomer> entities);

    /**
     * 修改数据
     *
     * @param orderCustomer 实例对象
     * @return 影响行数
     */
    int update(OrderCustomer orderCustomer);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Integer id);

}
