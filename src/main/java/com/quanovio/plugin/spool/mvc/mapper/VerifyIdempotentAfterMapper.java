/*
 * Declares the MyBatis mapper for VerifyIdempotentAfterPo rows, keyed by a String id. It offers
 * CRUD, batch writes, and two list lookups: one by associated data and one by a
 * business-exceptional value. Writes return affected row counts.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentAfterPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface VerifyIdempotentAfterMapper {
    int deleteByPrimaryKey(String id);

    int insert(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    int insertOrUpdate(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    int insertOrUpdateSelective(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    int insertSelective(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    VerifyIdempotentAfterPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    int updateByPrimaryKey(VerifyIdempotentAfterPo verifyIdempotentAfterPo);

    int updateBatch(List<VerifyIdempotentAfterPo> list);

    int updateBatchSelective(List<VerifyIdempotentAfterPo> list);

    int batchInsert(@Param("list") List<VerifyIdempotentAfterPo> list);

    /**
     * Returns a list, since several rows may share the same associated data.
     */
    List<VerifyIdempotentAfterPo> selectByAssociatedData(@Param("associatedData") String associatedData);

    List<VerifyIdempotentAfterPo> selectByBusinessExceptional(@Param("businessExceptional") String businessExceptional);
}
