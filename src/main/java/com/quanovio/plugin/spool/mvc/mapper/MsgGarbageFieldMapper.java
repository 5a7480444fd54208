/*
 * Declares the MyBatis mapper for MsgGarbageFieldPo rows, keyed by a String id. Each method is
 * bound by name to a mapped statement. Writes return affected row counts, while selectByAll
 * returns every matching row as a list, which is empty rather than null when nothing matches.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgGarbageFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MsgGarbageFieldMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgGarbageFieldPo record);

    int insertOrUpdate(MsgGarbageFieldPo record);

    int insertOrUpdateSelective(MsgGarbageFieldPo record);

    int insertSelective(MsgGarbageFieldPo record);

    MsgGarbageFieldPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgGarbageFieldPo record);

    int updateByPrimaryKey(MsgGarbageFieldPo record);

    /**
     * The list reaches the statement as list by MyBatis default, the same name batchInsert sets
     * explicitly.
     */
    int updateBatch(List<MsgGarbageFieldPo> list);

    int updateBatchSelective(List<MsgGarbageFieldPo> list);

    int batchInsert(@Param("list") List<MsgGarbageFieldPo> list);

    List<MsgGarbageFieldPo> selectByAll(MsgGarbageFieldPo po);
}
