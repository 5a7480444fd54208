/*
 * Declares MyBatis operations on product summary records by primary key, with selective and full
 * variants of insert and update plus batch forms.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductSummaryPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductSummaryMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ProductSummaryPo record);

    int insertSelective(ProductSummaryPo record);

    ProductSummaryPo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ProductSummaryPo record);

    int updateByPrimaryKey(ProductSummaryPo record);

    int updateBatch(List<ProductSummaryPo> list);

    /**
     * batchInsert names its list explicitly as list, while updateBatch relies on the default name
     * for a lone List argument, which is also list.
     */
    int batchInsert(@Param("list") List<ProductSummaryPo> list);
}
