/*
 * MyBatis mapper for pushed-SKU rows keyed by a Long id. It supports lookup by a list of SKU ids,
 * filtered listing and batch insert.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityPushSkuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：商品接口 dao
 */
@Mapper
public interface MockActivityPushSkuMapper {

    int deleteByPrimaryKey(Long id);

    int insert(ActivityPushSkuPo record);

    int insertSelective(ActivityPushSkuPo record);

    ActivityPushSkuPo selectByPrimaryKey(Long id);

    /**
     * The list is exposed to the mapped SQL as skuIds. It returns one entry per matching row, or
     * an empty list.
     */
    List<ActivityPushSkuPo> selectBySkuIds(@Param("skuIds") List<String> skuIds);

    int updateByPrimaryKeySelective(ActivityPushSkuPo record);

    int updateByPrimaryKey(ActivityPushSkuPo record);

    int batchInsert(@Param("list") List<ActivityPushSkuPo> list);

    /**
     * The filter is a whole ActivityPushSkuPo whose properties the mapped SQL reads.
     */
    List<ActivityPushSkuPo> selectPushSkuList(ActivityPushSkuPo record);
}
