/*
 * Declares the MyBatis mapper for MsgRecheckingPo rows, which have a composite key of rechecking
 * id, rechecking code, msgHsn and msgType. It also implements BaseMapper, so code typed against
 * BaseMapper can delete rows by creation time and select by a condition record.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingPo;
import com.quanovio.plugin.spool.mvc.service.clean.BaseMapper;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MsgRecheckingMapper extends BaseMapper<MsgRecheckingPo> {
    /**
     * MyBatis keys statements by method name, so this overload and the three-argument one share
     * one statement. Only this form supplies recheckingId.
     */
    int deleteByPrimaryKey(@Param("recheckingId") String recheckingId, @Param("recheckingCode") String recheckingCode, @Param("msgHsn") String msgHsn, @Param("msgType") String msgType);

    /**
     * The Date reaches the statement as createdTime; the statement decides which rows the date
     * covers.
     */
    @Override
    int deleteByCreatedTime(@Param("createdTime") Date createdTime);

    int insert(MsgRecheckingPo record);

    int insertOrUpdate(MsgRecheckingPo record);

    int insertOrUpdateSelective(MsgRecheckingPo record);

    int insertSelective(MsgRecheckingPo record);

    MsgRecheckingPo selectByPrimaryKey(@Param("recheckingId") String recheckingId, @Param("recheckingCode") String recheckingCode, @Param("msgHsn") String msgHsn, @Param("msgType") String msgType);

    int updateByPrimaryKeySelective(MsgRecheckingPo record);

    int updateByPrimaryKey(MsgRecheckingPo record);

    int updateBatch(List<MsgRecheckingPo> list);

    int updateBatchSelective(List<MsgRecheckingPo> list);

    int batchInsert(@Param("list") List<MsgRecheckingPo> list);

    int deleteByPrimaryKey(@Param("recheckingCode") String recheckingCode, @Param("msgHsn") String msgHsn, @Param("msgType") String msgTyp);

    /**
     * Like the delete overload, this shares its statement with the four-argument
     * selectByPrimaryKey, so recheckingId is absent here.
     */
    MsgRecheckingPo selectByPrimaryKey(@Param("recheckingCode") String recheckingCode, @Param("msgHsn") String msgHsn, @Param("msgType") String msgTyp);

    @Override
    List<MsgRecheckingPo> selectByAll(MsgRecheckingPo msgRecheckingPo);
}
