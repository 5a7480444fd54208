/*
 * Declares the MyBatis mapper for MsgTaskRulesPo rows, keyed by message task id. Besides CRUD and
 * batch writes, it offers queries by a set of group ids, by a description pattern, and by a set of
 * task ids combined with a switch value. Each argument reaches the statement under the name its
 * @Param gives.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MsgTaskRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgTaskRulesPo record);

    int insertOrUpdate(MsgTaskRulesPo record);

    int insertOrUpdateSelective(MsgTaskRulesPo record);

    int insertSelective(MsgTaskRulesPo record);

    MsgTaskRulesPo selectByPrimaryKey(String msgTaskId);

    int updateByPrimaryKeySelective(MsgTaskRulesPo record);

    int updateByPrimaryKey(MsgTaskRulesPo record);

    int updateBatch(@Param("list") List<MsgTaskRulesPo> list);

    int updateBatchSelective(@Param("list") List<MsgTaskRulesPo> list);

    int batchInsert(@Param("list") List<MsgTaskRulesPo> list);

    List<MsgTaskRulesPo> selectByAll(MsgTaskRulesPo msgTaskRulesPo);

    /**
     * The collection is bound as msgTypeGroupIdCollection for the statement to iterate.
     */
    List<MsgTaskRulesPo> selectAllByMsgTypeGroupIdIn(@Param("msgTypeGroupIdCollection") Collection<String> msgTypeGroupIdCollection);

    List<MsgTaskRulesPo> selectAllByMsgTaskDescLike(@Param("likeMsgTaskDesc") String likeMsgTaskDesc);

    /**
     * Both the task id collection and the Integer switch must be given.
     */
    List<MsgTaskRulesPo> selectAllByMsgTaskIdInAndMsgTaskSwitch(@Param("msgTaskIdCollection") Collection<String> msgTaskIdCollection, @Param("msgTaskSwitch") Integer msgTaskSwitch);
}
