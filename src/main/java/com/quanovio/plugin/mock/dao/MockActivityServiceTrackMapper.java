/*
 * MyBatis mapper for service-tracking rows, keyed by a Long id, with lookup of all entries for a
 * service and batch insert.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.activity.po.ActivityServiceTrackPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 描述：服务追踪 dao
 */
@Mapper
public interface MockActivityServiceTrackMapper {

    int deleteByPrimaryKey(Long id);

    int insert(ActivityServiceTrackPo record);

    int insertSelective(ActivityServiceTrackPo record);

    ActivityServiceTrackPo selectByPrimaryKey(Long id);

    /**
     * Returns every track row of the service, or an empty list.
     */
    List<ActivityServiceTrackPo> selectByServiceId(@Param("serviceId") String serviceId);

    int updateByPrimaryKeySelective(ActivityServiceTrackPo record);

    int updateByPrimaryKey(ActivityServiceTrackPo record);

    int batchInsert(@Param("list") List<ActivityServiceTrackPo> list);
}
