/*
 * Declares the MyBatis mapper for MsgRecheckingFieldPo rows, keyed by a String id. Writes return
 * affected row counts. selectByAll returns a list of matching records built from the fields set on
 * the condition record.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MsgRecheckingFieldMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgRecheckingFieldPo record);

    int insertOrUpdate(MsgRecheckingFieldPo record);

    int insertOrUpdateSelective(MsgRecheckingFieldPo record);

    int insertSelective(MsgRecheckingFieldPo record);

    MsgRecheckingFieldPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgRecheckingFieldPo record);

    int updateByPrimaryKey(MsgRecheckingFieldPo record);

    /**
     * The two batch updates take bare lists, which MyBatis hands to the statement under the name
     * list.
     */
    int updateBatch(List<MsgRecheckingFieldPo> list);

    int updateBatchSelective(List<MsgRecheckingFieldPo> list);

    int batchInsert(@Param("list") List<MsgRecheckingFieldPo> list);

    List<MsgRecheckingFieldPo> selectByAll(MsgRecheckingFieldPo po);
}
