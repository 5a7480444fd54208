/*
 * Declares MyBatis statements for SpoolNormalExceptionPo rows keyed by a String id, with a delete
 * by creation time, a query by example and a paged query by example. Unlike the archive and ignore
 * mappers, it does not extend BaseMapper.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolNormalExceptionMapper {
    int deleteByPrimaryKey(String id);

    int deleteByCreatedTime(@Param("createdTime") Date createdTime);

    int insert(SpoolNormalExceptionPo record);

    int insertOrUpdate(SpoolNormalExceptionPo record);

    int insertOrUpdateSelective(SpoolNormalExceptionPo record);

    int insertSelective(SpoolNormalExceptionPo record);

    SpoolNormalExceptionPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SpoolNormalExceptionPo record);

    int updateByPrimaryKey(SpoolNormalExceptionPo record);

    int updateBatch(List<SpoolNormalExceptionPo> list);

    int updateBatchSelective(List<SpoolNormalExceptionPo> list);

    int batchInsert(@Param("list") List<SpoolNormalExceptionPo> list);

    List<SpoolNormalExceptionPo> selectByAll(SpoolNormalExceptionPo record);

    /**
     * With three named arguments, the SQL reaches the filter fields through the reqPo prefix and
     * the paging values as pageNo and pageSize. Both paging values are boxed, so null can be
     * passed.
     */
    List<SpoolNormalExceptionPo> selectByAllPage(@Param("reqPo") SpoolNormalExceptionPo reqPo, @Param("pageNo") Integer pageNo,
                                                 @Param("pageSize") Integer pageSize);
}
