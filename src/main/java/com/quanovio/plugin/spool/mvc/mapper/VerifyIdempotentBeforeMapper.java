/*
 * Declares the MyBatis mapper for VerifyIdempotentBeforePo rows, keyed by a String id. It has
 * single and batch inserts and updates, deletion, and lookup by primary key. Unlike its after
 * counterpart, it has no lookup by other fields.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentBeforePo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface VerifyIdempotentBeforeMapper {
    int deleteByPrimaryKey(String id);

    int insert(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    int insertOrUpdate(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    int insertOrUpdateSelective(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    int insertSelective(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    VerifyIdempotentBeforePo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    int updateByPrimaryKey(VerifyIdempotentBeforePo verifyIdempotentBeforePo);

    int updateBatch(List<VerifyIdempotentBeforePo> list);

    int updateBatchSelective(List<VerifyIdempotentBeforePo> list);

    int batchInsert(@Param("list")List<VerifyIdempotentBeforePo> list);

}
