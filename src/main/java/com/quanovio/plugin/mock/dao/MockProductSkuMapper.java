/*
 * Declares MyBatis access to SKU records: lookups by one or many SKU ids, by spu id, by condition
 * and by hsn, plus insert, several update forms and delete.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.bo.ProductManageReqBo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductSkuMapper {

    Integer querySpuCountBySkuIds(@Param("skuIds") List<Long> skuIds);

    ProductSkuPo queryBySkuId(@Param("skuId") Long skuId);

    List<ProductSkuPo> queryListBySpuId(@Param("spuId") Long spuId);

    List<ProductSkuPo> queryListByCond(ProductSkuPo reqBo);

    List<ProductSkuPo> queryBySkuIds(@Param("skuIds") List<Long> skuIds, @Param("req") ProductManageReqBo req);

    int insert(ProductSkuPo productSkuPo);

    int updateState(ProductSkuPo productSkuPo);

    int update(ProductSkuPo productSkuPo);

    int deleteBySkuId(@Param("skuId") Long skuId);

    /**
     * Takes the two values as separate named parameters skuId and inquiryId instead of a whole
     * record.
     */
    int updateInquiryId(@Param("skuId") Long skuId, @Param("inquiryId") Long inquiryId);

    List<ProductSkuPo> queryByHsn(@Param("hsn") String hsn);
}
