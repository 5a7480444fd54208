/*
 * Declares MyBatis access to product pool records keyed by a page number string, with lookups by
 * one hsn value or a list of them.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.ProductPoolPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MockProductPoolMapper {

    ProductPoolPo queryByPageNum(@Param("pageNum") String pageNum);

    List<ProductPoolPo> queryByHsn(@Param("hsn") String hsn);

    /**
     * The list binds as hsns for the mapped statement.
     */
    List<ProductPoolPo> queryByHsns(@Param("hsns") List<String> hsns);

    int insert(ProductPoolPo productPoolPo);

    int update(ProductPoolPo productPoolPo);

    int deleteByPageNum(@Param("pageNum") String pageNum);
}
