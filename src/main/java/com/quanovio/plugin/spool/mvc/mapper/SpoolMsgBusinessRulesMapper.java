/*
 * Declares MyBatis statements for MsgBusinessRulesPo rows keyed by a String id: single and batch
 * writes, lookup by key, and one lookup by example.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgBusinessRulesPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolMsgBusinessRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgBusinessRulesPo record);

    int insertOrUpdate(MsgBusinessRulesPo record);

    int insertOrUpdateSelective(MsgBusinessRulesPo record);

    int insertSelective(MsgBusinessRulesPo record);

    MsgBusinessRulesPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgBusinessRulesPo record);

    int updateByPrimaryKey(MsgBusinessRulesPo record);

    int updateBatch(List<MsgBusinessRulesPo> list);

    int updateBatchSelective(List<MsgBusinessRulesPo> list);

    int batchInsert(@Param("list") List<MsgBusinessRulesPo> list);

    /**
     * Yields a single row or null; MyBatis throws when the example matches several rows, so the
     * fields set on record must single out one rule.
     */
    MsgBusinessRulesPo selectByAllOne(MsgBusinessRulesPo record);
}
