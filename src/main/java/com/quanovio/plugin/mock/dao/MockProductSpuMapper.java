/*
 * Declares MyBatis access to SPU records, including a product list query with its own result type
 * and a factory-ship value read by spu id.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.bo.QryProductListMapperBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductListReqBo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductSpuMapper {

    /**
     * Returns a boxed Integer, which MyBatis yields as null when the statement returns no row.
     */
    Integer qryIsFactoryShipBySpuId(Long spuId);

    /**
     * Takes the request object as the sole parameter and maps rows into QryProductListMapperBo
     * instead of ProductSpuPo.
     */
    List<QryProductListMapperBo> qryProductList(QryProductListReqBo reqBo);

    List<ProductSpuPo> queryByCond(ProductSpuPo productSpuPo);

    ProductSpuPo queryBySpuId(@Param("spuId") Long spuId);

    List<ProductSpuPo> queryListByCond(ProductSpuPo reqBo);

    int insert(ProductSpuPo productSpuPo);

    int update(ProductSpuPo productSpuPo);

    int deleteBySpuId(@Param("spuId") Long spuId);
}
