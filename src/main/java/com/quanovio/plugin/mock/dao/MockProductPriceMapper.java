/*
 * Declares MyBatis access to product price records, read by one SKU id or a list of them and
 * written one record at a time.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductPricePo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductPriceMapper {

    ProductPricePo queryBySkuId(@Param("skuId") Long skuId);

    /**
     * The list of ids is bound as skuIds.
     */
    List<ProductPricePo> queryBySkuIds(@Param("skuIds") List<Long> skuIds);

    int insert(ProductPricePo productPricePo);

    int update(ProductPricePo productPricePo);

    int deleteBySkuId(@Param("skuId") Long skuId);
}
