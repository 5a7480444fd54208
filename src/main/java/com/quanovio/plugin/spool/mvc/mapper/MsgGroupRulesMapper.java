/*
 * Declares the MyBatis mapper for MsgGroupRulesPo rows. It offers keyed CRUD by String id, batch
 * writes and three list queries: by message type group id, by a match on msgHsns, and by a
 * condition record. Every list method binds its list argument explicitly as list.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MsgGroupRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgGroupRulesPo record);

    int insertOrUpdate(MsgGroupRulesPo record);

    int insertOrUpdateSelective(MsgGroupRulesPo record);

    int insertSelective(MsgGroupRulesPo record);

    MsgGroupRulesPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgGroupRulesPo record);

    int updateByPrimaryKey(MsgGroupRulesPo record);

    int updateBatch(@Param("list") List<MsgGroupRulesPo> list);

    int updateBatchSelective(@Param("list") List<MsgGroupRulesPo> list);

    int batchInsert(@Param("list") List<MsgGroupRulesPo> list);

    List<MsgGroupRulesPo> selectAllByMsgTypeGroupId(@Param("msgTypeGroupId") String msgTypeGroupId);

    /**
     * The argument reaches the statement as msgHsns, and the statement alone decides how the match
     * is built.
     */
    List<MsgGroupRulesPo> selectAllByLikeMsgHsns(@Param("msgHsns") String msgHsns);

    List<MsgGroupRulesPo> selectByAll(MsgGroupRulesPo msgGroupRulesPo);
}
