/*
 * Declares MyBatis statements for MsgGroupRulesPo rows keyed by a String id, plus lookups by group
 * id, by a msgHsns value, by example, and by msgHsn together with msgType. Each batch method names
 * its list explicitly as list.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolMsgGroupRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgGroupRulesPo record);

    int insertOrUpdate(MsgGroupRulesPo record);

    int insertOrUpdateSelective(MsgGroupRulesPo record);

    int insertSelective(MsgGroupRulesPo record);

    MsgGroupRulesPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgGroupRulesPo record);

    int updateByPrimaryKey(MsgGroupRulesPo record);

    int updateBatch(@Param("list")List<MsgGroupRulesPo> list);

    int updateBatchSelective(@Param("list")List<MsgGroupRulesPo> list);

    int batchInsert(@Param("list")List<MsgGroupRulesPo> list);

    List<MsgGroupRulesPo> selectAllByMsgTypeGroupId(@Param("msgTypeGroupId")String msgTypeGroupId);

    List<MsgGroupRulesPo> selectAllByLikeMsgHsns(@Param("msgHsns")String msgHsns);

    List<MsgGroupRulesPo> selectByAll(MsgGroupRulesPo record);

    /**
     * Both arguments are named, so the SQL can use msgHsn and msgType together. The result is a
     * list, and it comes back empty rather than null when no row matches.
     */
    List<MsgGroupRulesPo> selectAllActiveByMsgHsnAndMsgType(@Param("msgHsn")String msgHsn, @Param("msgType")String msgType);
}
