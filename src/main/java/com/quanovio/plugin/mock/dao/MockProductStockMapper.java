/*
 * Declares MyBatis read, insert, update and delete of the stock record for one SKU id.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductStockPo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductStockMapper {

    /**
     * Returns a single record, so MyBatis throws if the statement yields more than one row for the
     * SKU.
     */
    ProductStockPo queryBySkuId(@Param("skuId") Long skuId);

    int insert(ProductStockPo productStockPo);

    int update(ProductStockPo productStockPo);

    int deleteBySkuId(@Param("skuId") Long skuId);
}
