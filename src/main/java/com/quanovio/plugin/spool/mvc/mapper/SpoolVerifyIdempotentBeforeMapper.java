/*
 * MyBatis mapper for the idempotency-check records keyed by a String index number, offering
 * single-row reads, writes and upserts plus list-based batch updates and inserts.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentBeforePo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolVerifyIdempotentBeforeMapper {
    int deleteByPrimaryKey(String indexNumber);

    int insert(VerifyIdempotentBeforePo record);

    int insertOrUpdate(VerifyIdempotentBeforePo record);

    int insertOrUpdateSelective(VerifyIdempotentBeforePo record);

    int insertSelective(VerifyIdempotentBeforePo record);

    VerifyIdempotentBeforePo selectByPrimaryKey(String indexNumber);

    int updateByPrimaryKeySelective(VerifyIdempotentBeforePo record);

    int updateByPrimaryKey(VerifyIdempotentBeforePo record);

    int updateBatch(List<VerifyIdempotentBeforePo> list);

    int updateBatchSelective(List<VerifyIdempotentBeforePo> list);

    int batchInsert(@Param("list") List<VerifyIdempotentBeforePo> list);
}
