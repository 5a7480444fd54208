/*
 * Declares MyBatis lookup by catalog id, full listing, insert, update and delete for product
 * category records.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductCategoryPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductCategoryMapper {

    ProductCategoryPo queryByCatalogId(@Param("catalogId") Long catalogId);

    List<ProductCategoryPo> qryCategoryList();

    int insert(ProductCategoryPo productCategoryPo);

    int update(ProductCategoryPo productCategoryPo);

    /**
     * The id binds under the name catalogCode, so the delete statement must reference catalogCode
     * rather than catalogId.
     */
    int deleteByCatalogId(@Param("catalogCode") Long catalogId);
}
