/*
 * Declares MyBatis statements for MsgGarbageFieldPo rows keyed by a String id, with single and
 * batch writes and lookups by key or by example.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgGarbageFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolMsgGarbageFieldMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgGarbageFieldPo record);

    int insertOrUpdate(MsgGarbageFieldPo record);

    int insertOrUpdateSelective(MsgGarbageFieldPo record);

    int insertSelective(MsgGarbageFieldPo record);

    MsgGarbageFieldPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgGarbageFieldPo record);

    int updateByPrimaryKey(MsgGarbageFieldPo record);

    int updateBatch(List<MsgGarbageFieldPo> list);

    int updateBatchSelective(List<MsgGarbageFieldPo> list);

    /**
     * The list is named list for the SQL; updateBatch and updateBatchSelective pass a bare List,
     * which MyBatis also exposes under that same name.
     */
    int batchInsert(@Param("list") List<MsgGarbageFieldPo> list);

    List<MsgGarbageFieldPo> selectByAll(MsgGarbageFieldPo record);
}
