/*
 * Declares MyBatis statements for SpoolIgnorePo rows keyed by a String id, including a delete by
 * creation time and a paged filtered query. Extending BaseMapper<SpoolIgnorePo> lets it be handed
 * to code written against that generic type.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.service.clean.BaseMapper;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolIgnoreMapper extends BaseMapper<SpoolIgnorePo> {
    int deleteByPrimaryKey(String id);

    /**
     * The Date is bound under the name createdTime, and MyBatis's default handler sends a
     * java.util.Date as a timestamp, so the time of day takes part in the comparison.
     */
    int deleteByCreatedTime(@Param("createdTime") Date createdTime);

    int insert(SpoolIgnorePo record);

    int insertOrUpdate(SpoolIgnorePo record);

    int insertOrUpdateSelective(SpoolIgnorePo record);

    int insertSelective(SpoolIgnorePo record);

    SpoolIgnorePo selectByPrimaryKey(String id);

    List<SpoolIgnorePo> selectByAll(SpoolIgnorePo record);

    List<SpoolIgnorePo> selectByAllPage(@Param("reqPo") SpoolIgnorePo reqPo, @Param("pageNo") Integer pageNo,
                                        @Param("pageSize") Integer pageSize);

    int updateByPrimaryKeySelective(SpoolIgnorePo record);

    int updateByPrimaryKey(SpoolIgnorePo record);

    int updateBatch(List<SpoolIgnorePo> list);

    int updateBatchSelective(List<SpoolIgnorePo> list);

    int batchInsert(@Param("list") List<SpoolIgnorePo> list);


}
