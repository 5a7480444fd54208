/*
 * Declares MyBatis statements for VerifyIdempotentAfterPo rows keyed by a String id, with single
 * and batch writes and two list lookups that each take one named String.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentAfterPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolVerifyIdempotentAfterMapper {
    int deleteByPrimaryKey(String id);

    int insert(VerifyIdempotentAfterPo record);

    int insertOrUpdate(VerifyIdempotentAfterPo record);

    int insertOrUpdateSelective(VerifyIdempotentAfterPo record);

    int insertSelective(VerifyIdempotentAfterPo record);

    VerifyIdempotentAfterPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(VerifyIdempotentAfterPo record);

    int updateByPrimaryKey(VerifyIdempotentAfterPo record);

    int updateBatch(List<VerifyIdempotentAfterPo> list);

    int updateBatchSelective(List<VerifyIdempotentAfterPo> list);

    int batchInsert(@Param("list") List<VerifyIdempotentAfterPo> list);

    /**
     * The String is passed unchanged under the name associatedData. The result is a list, so
     * several rows may share one value, and no match gives an empty list.
     */
    List<VerifyIdempotentAfterPo> selectByAssociatedData(@Param("associatedData") String associatedData);

    List<VerifyIdempotentAfterPo> selectByBusinessExceptional(@Param("businessExceptional") String businessExceptional);
}
