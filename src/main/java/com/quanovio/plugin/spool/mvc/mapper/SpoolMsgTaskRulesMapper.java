/*
 * Declares MyBatis statements for MsgTaskRulesPo rows keyed by a String id, plus lookups by a
 * collection of group ids, by a description value, and by task ids together with a switch value.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolMsgTaskRulesMapper {
    int deleteByPrimaryKey(String id);

    int insert(MsgTaskRulesPo record);

    int insertOrUpdate(MsgTaskRulesPo record);

    int insertOrUpdateSelective(MsgTaskRulesPo record);

    int insertSelective(MsgTaskRulesPo record);

    MsgTaskRulesPo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(MsgTaskRulesPo record);

    int updateByPrimaryKey(MsgTaskRulesPo record);

    int updateBatch(@Param("list")List<MsgTaskRulesPo> list);

    int updateBatchSelective(@Param("list")List<MsgTaskRulesPo> list);

    int batchInsert(@Param("list")List<MsgTaskRulesPo> list);

    List<MsgTaskRulesPo> selectByAll(MsgTaskRulesPo record);

    List<MsgTaskRulesPo> selectAllByMsgTypeGroupIdIn(@Param("msgTypeGroupIdCollection")Collection<String> msgTypeGroupIdCollection);

    List<MsgTaskRulesPo> selectAllByMsgTaskDescLike(@Param("likeMsgTaskDesc")String likeMsgTaskDesc);

    /**
     * Both the id collection and the switch are named, so the SQL can iterate msgTaskIdCollection
     * and compare msgTaskSwitch in the same statement. msgTaskSwitch is a boxed Integer and may
     * reach the SQL as null.
     */
    List<MsgTaskRulesPo> selectAllByMsgTaskIdInAndMsgTaskSwitch(@Param("msgTaskIdCollection")Collection<String> msgTaskIdCollection,
                                                                 @Param("msgTaskSwitch")Integer msgTaskSwitch);
}
