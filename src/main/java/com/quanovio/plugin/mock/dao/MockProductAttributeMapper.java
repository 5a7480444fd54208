/*
 * Declares MyBatis access to product attribute rows by SKU id: list read, batch insert, update and
 * delete.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductAttributePo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductAttributeMapper {
    List<ProductAttributePo> queryBySkuId(@Param("skuId") Long skuId);

    int insert(List<ProductAttributePo> list);

    int update(ProductAttributePo productAttributePo);

    int deleteBySkuId(@Param("skuId") Long skuId);
}
