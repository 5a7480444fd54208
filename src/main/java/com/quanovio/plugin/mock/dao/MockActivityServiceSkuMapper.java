/*
 * MyBatis mapper for service-order SKU rows, keyed by a Long id, with lookup of all SKUs for a
 * service and batch insert.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityServiceSkuPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：服务SKU管理 dao
 */
@Mapper
public interface MockActivityServiceSkuMapper {

    int deleteByPrimaryKey(Long id);

    int insert(ActivityServiceSkuPo record);

    int insertSelective(ActivityServiceSkuPo record);

    ActivityServiceSkuPo selectByPrimaryKey(Long id);

    /**
     * One service can have several SKU rows, so the result is a list, empty when there are none.
     */
    List<ActivityServiceSkuPo> selectByServiceId(@Param("serviceId") String serviceId);

    int updateByPrimaryKeySelective(ActivityServiceSkuPo record);

    int updateByPrimaryKey(ActivityServiceSkuPo record);

    int batchInsert(@Param("list") List<ActivityServiceSkuPo> list);
}
