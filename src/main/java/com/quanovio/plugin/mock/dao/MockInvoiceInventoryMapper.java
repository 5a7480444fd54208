package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 发票库存(MockInvoiceInventory)表数据库访问层
 */
@Mapper
public interface MockInvoiceInventoryMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    InvoiceInventory queryById(Integer id);

    /**
     * 查询指定行数据
     *
     * @param invoiceInventory 查询条件
     * @return 对象列表
     */
    List<InvoiceInventory> queryAllByLimit(InvoiceInventory invoiceInventory);


    /**
     * 统计总行数
     *
     * @param invoiceInventory 查询条件
     * @return 总行数
     */
    long count(InvoiceInventory invoiceInventory);

    /**
     * 新增数据
     *
     * @param invoiceInventory 实例对象
     * @return 影响行数
     */
    int insert(InvoiceInventory invoiceInventory);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<InvoiceInventory> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<InvoiceInventory> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<InvoiceInventory> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<InvoiceInventory> entities);

    /**
     * 修改数据
     *
     * @param invoiceInventory 实例对象
     * @return 影响行数
     */
    int update(InvoiceInventory invoiceInventory);

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteById(Integer id);

}
