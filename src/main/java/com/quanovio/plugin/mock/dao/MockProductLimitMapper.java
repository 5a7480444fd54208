/*
 * Declares MyBatis access to product limit records, read by SKU id, by request fields or by a
 * condition record, and written one record at a time.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.bo.ProductManageReqBo;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MockProductLimitMapper {

    ProductLimitPo queryBySkuId(Long skuId);

    /**
     * The whole request object is the sole parameter, so the statement names its properties
     * directly.
     */
    List<ProductLimitPo> queryBySkuIdAndHsn(ProductManageReqBo reqBo);

    List<ProductLimitPo> queryByCond(ProductLimitPo productLimitPo);

    int insert(ProductLimitPo productLimitPo);

    int update(ProductLimitPo productLimitPo);

    int deleteBySkuId(Long skuId);
}
