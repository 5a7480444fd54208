package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.Invoice;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * (MockInvoice)表数据库访问层
 */
@Mapper
public interface MockInvoiceMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    Invoice queryById(String id);

    /**
     * 查询指定行数据
     *
     * @param invoice 查询条件
     * @return 对象列表
     */
    List<Invoice> queryAllByLimit(Invoice invoice);


    /**
     * 统计总行数
     *
     * @param invoice 查询条件
     * @return 总行数
     */
    long count(Invoice invoice);

    /**
     * 新增数据
     *
     * @param invoice 实例对象
     * @return 影响行数
     */
    int insert(Invoice invoice);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<Invoice> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<Invoice> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<Invoice> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<Invoice> entities);

    /**
     * 修改数据
     *
     * @param invoice 实例对象
     * @return 影响行数
     */
    int update(Invoice invoice);

    /**
     * 修改数据
     *
     * @param updated 实例对象
     * @return 影响行数
     */
    int updateByMarkId(@Param("updated") Invoice updated, @Param("markId") String markId);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(String id);

}
