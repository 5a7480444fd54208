/*
 * MyBatis mapper for service orders, keyed by a String id, with lookup by service id, filtered
 * lists and batch insert.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：服务单 dao
 */
@Mapper
public interface MockActivityServiceOrderMapper {

    int deleteByPrimaryKey(String id);

    int insert(ActivityServiceOrderPo record);

    int insertSelective(ActivityServiceOrderPo record);

    ActivityServiceOrderPo selectByPrimaryKey(String id);

    /**
     * Returns null when the service id matches nothing. MyBatis throws if it matches more than one
     * row.
     */
    ActivityServiceOrderPo selectByServiceId(@Param("serviceId") String serviceId);

    int updateByPrimaryKeySelective(ActivityServiceOrderPo record);

    int updateByPrimaryKey(ActivityServiceOrderPo record);

    /**
     * The filter record's properties feed the mapped SQL; with no match, the result is an empty
     * list.
     */
    List<ActivityServiceOrderPo> selectByAll(ActivityServiceOrderPo record);

    int batchInsert(@Param("list") List<ActivityServiceOrderPo> list);
}
