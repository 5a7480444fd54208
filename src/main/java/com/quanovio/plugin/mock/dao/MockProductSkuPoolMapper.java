/*
 * Declares MyBatis reads and writes of SKU pool records; two queries take no arguments, and
 * queryNoPoolSku returns response objects rather than pool records.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.bo.GetSkuByPageReqBo;
import com.quanovio.plugin.mock.api.product.bo.ProductManageReqBo;
import com.quanovio.plugin.mock.api.product.bo.QryNoPoolSkuRspBo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPoolPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductSkuPoolMapper {

    /**
     * The paging request is the sole parameter, so its properties are referenced by name in the
     * statement.
     */
    List<ProductSkuPoolPo> queryByPageNum(GetSkuByPageReqBo reqBo);

    List<QryNoPoolSkuRspBo> queryNoPoolSku();

    List<ProductSkuPoolPo> queryJdByPageNum(GetSkuByPageReqBo reqBo);

    ProductSkuPoolPo queryBySkuId(@Param("skuId") Long skuId);

    List<ProductSkuPoolPo> queryNullOfPageNum();

    int insert(ProductSkuPoolPo productSkuPoolPo);

    int update(ProductSkuPoolPo productSkuPoolPo);

    int updateNull(ProductSkuPoolPo productSkuPoolPo);

    /**
     * Delete takes a request object instead of a single key, so the statement names the request's
     * properties directly.
     */
    int delete(ProductManageReqBo reqBo);
}
