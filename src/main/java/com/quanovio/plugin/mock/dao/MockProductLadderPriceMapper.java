/*
 * Declares MyBatis operations on ladder price rows for a SKU id, with an insert that takes many
 * rows in one call.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductLadderPricePo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductLadderPriceMapper {

    List<ProductLadderPricePo> queryBySkuId(@Param("skuId") Long skuId);

    /**
     * The List is bound under the default name list.
     */
    int insert(List<ProductLadderPricePo> list);

    int update(ProductLadderPricePo productLadderPricePo);

    int deleteBySkuId(@Param("skuId") Long skuId);
}
