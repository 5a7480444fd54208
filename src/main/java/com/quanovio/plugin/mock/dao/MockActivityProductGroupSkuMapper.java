/*
 * MyBatis mapper for links between product groups and SKUs, keyed by a String id, with filtered
 * lists and batch writes.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupSkuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：商品组与SKU管理 dao
 */
@Mapper
public interface MockActivityProductGroupSkuMapper {

    int deleteByPrimaryKey(String id);

    int insert(ActivityProductGroupSkuPo record);

    int insertSelective(ActivityProductGroupSkuPo record);

    ActivityProductGroupSkuPo selectByPrimaryKey(String id);

    /**
     * The record acts as the filter; the mapped SQL decides which of its properties it uses.
     */
    List<ActivityProductGroupSkuPo> selectByAll(ActivityProductGroupSkuPo record);

    int updateByPrimaryKeySelective(ActivityProductGroupSkuPo record);

    int updateByPrimaryKey(ActivityProductGroupSkuPo record);

    int updateBatch(List<ActivityProductGroupSkuPo> list);

    int batchInsert(@Param("list") List<ActivityProductGroupSkuPo> list);
}
