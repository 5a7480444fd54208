/*
 * Declares MyBatis access to product image rows by SKU id: list read, batch insert from a List,
 * update and delete.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductImagePo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductImageMapper {

    List<ProductImagePo> queryBySkuId(@Param("skuId") Long skuId);

    int insert(List<ProductImagePo> list);

    int update(ProductImagePo productImagePo);

    int deleteBySkuId(@Param("skuId") Long skuId);
}
