/*
 * Declares MyBatis statements for SpoolNormalPo rows, whose key lookups and deletes come in two
 * forms: normalId plus recheckingId, or a single id. It also reads rows by msgId, msgHsn and
 * msgType, by rechecking id, by data status with paging, and by example. Other statements count,
 * read or delete rows within a creation-time window, and one deletes by mqMsgId.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolNormalMapper {
    int deleteByPrimaryKey( @Param("normalId")String normalId,@Param("recheckingId") String recheckingId);

    int insert( SpoolNormalPo record);

    int insertOrUpdate(SpoolNormalPo record);

    int insertOrUpdateSelective(SpoolNormalPo record);

    int insertSelective(SpoolNormalPo record);

    SpoolNormalPo selectByPrimaryKey(@Param("normalId")String normalId,@Param("recheckingId") String recheckingId);

    int updateByPrimaryKeySelective(SpoolNormalPo record);

    int updateByPrimaryKey(SpoolNormalPo record);

    int updateBatch(List<SpoolNormalPo> list);

    int updateBatchSelective(List<SpoolNormalPo> list);

    int batchInsert(@Param("list") List<SpoolNormalPo> list);

    int updateReceiptSelective(SpoolNormalPo spoolNormalPo);

    /**
     * MyBatis binds by method name, so this and the two-key deleteByPrimaryKey share one mapped
     * statement id, and the SQL sees only the arguments of whichever overload is called. The same
     * holds for the two selectByPrimaryKey overloads.
     */
    int deleteByPrimaryKey(String id);

    SpoolNormalPo selectByPrimaryKey(String id);

    SpoolNormalPo selectByMsgIdAndMsgHsnAndMsgType(@Param("msgId")String msgId, @Param("msgHsn")String msgHsn,
                                                   @Param("msgType")String msgType);
    SpoolNormalPo selectByRecheckingId(@Param("recheckingId")String recheckingId);

    int updateByNormalIdSelective(SpoolNormalPo spoolNormalPo);

    List<SpoolNormalPo> selectByDataStatus(@Param("dataStatus")Integer dataStatus,@Param("pageNo") Integer pageNo,
                                           @Param("pageSize") Integer pageSize
                                      );

    List<SpoolNormalPo> selectBySpoolExceCount(@Param("dataStatus")Integer dataStatus
    );

    SpoolNormalPo selectByAllOne(SpoolNormalPo spoolNormalPo);

    List<SpoolNormalPo> selectByAll(SpoolNormalPo spoolNormalPo);

    List<SpoolNormalPo> selectByAllPage(@Param("reqPo") SpoolNormalPo reqPo, @Param("pageNo") Integer pageNo,
                                        @Param("pageSize") Integer pageSize);

    int deleteByMqMsgId(@Param("mqMsgId") java.lang.String mqMsgId);

    /**
     * Returns a row count rather than rows. startTime and endTime are named the same way in the
     * count, select and delete methods, so all three can take the same pair of dates for one
     * window.
     */
    int countByCreatedTimeRange(@Param("startTime") java.util.Date startTime,
                                @Param("endTime") java.util.Date endTime);

    List<SpoolNormalPo> selectByCreatedTimeRange(@Param("startTime") java.util.Date startTime,
                                                 @Param("endTime") java.util.Date endTime);

    int deleteByCreatedTimeRange(@Param("startTime") java.util.Date startTime,
                                 @Param("endTime") java.util.Date endTime);
}
