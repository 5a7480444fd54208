/*
 * Declares the MyBatis statements for SpoolExcPo rows keyed by a String id, covering single and
 * batch writes, lookup by key and a filtered list query.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolExcPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolExcMapper {
    int deleteByPrimaryKey(String id);

    int insert(SpoolExcPo record);

    int insertOrUpdate(SpoolExcPo record);

    int insertOrUpdateSelective(SpoolExcPo record);

    int insertSelective(SpoolExcPo record);

    SpoolExcPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SpoolExcPo record);

    int updateByPrimaryKey(SpoolExcPo record);

    int updateBatch(List<SpoolExcPo> list);

    int updateBatchSelective(List<SpoolExcPo> list);

    int batchInsert(@Param("list") List<SpoolExcPo> list);

    /**
     * Takes no arguments, so nothing the caller passes can narrow which rows it removes; the int
     * result is the affected-row count.
     */
    int deleteAll();

    List<SpoolExcPo> selectDescByAll(SpoolExcPo record);
}
