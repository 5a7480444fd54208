/*
 * Declares MyBatis statements for MsgRecheckingPo rows whose key lookups and deletes take either
 * four parts (recheckingId, recheckingCode, msgHsn, msgType) or only the last three. Extending
 * BaseMapper<MsgRecheckingPo> lets it be passed to code typed against that interface, and
 * deleteByCreatedTime adds a delete driven by time.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingPo;
import com.quanovio.plugin.spool.mvc.service.clean.BaseMapper;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolMsgRecheckingMapper extends BaseMapper<MsgRecheckingPo> {
    int deleteByPrimaryKey(@Param("recheckingId")String recheckingId,@Param("recheckingCode") String recheckingCode,
                           @Param("msgHsn") String msgHsn,@Param("msgType") String msgType);

    int deleteByCreatedTime(@Param("createdTime") Date createdTime);

    int insert(MsgRecheckingPo record);

    int insertOrUpdate(MsgRecheckingPo record);

    int insertOrUpdateSelective(MsgRecheckingPo record);

    int insertSelective(MsgRecheckingPo record);

    MsgRecheckingPo selectByPrimaryKey(@Param("recheckingId")String recheckingId,@Param("recheckingCode") String recheckingCode,
                           @Param("msgHsn") String msgHsn,@Param("msgType") String msgType);

    int updateByPrimaryKeySelective(MsgRecheckingPo record);

    int updateByPrimaryKey(MsgRecheckingPo record);

    int updateBatch(List<MsgRecheckingPo> list);

    int updateBatchSelective(List<MsgRecheckingPo> list);

    int batchInsert(@Param("list") List<MsgRecheckingPo> list);



    /**
     * MyBatis binds statements by method name, so this three-argument overload and the
     * four-argument deleteByPrimaryKey share one mapped statement. The SQL receives only the names
     * passed in the call, which here leaves out recheckingId.
     */
    int deleteByPrimaryKey(@Param("recheckingCode") String recheckingCode,
                           @Param("msgHsn") String msgHsn,@Param("msgType") String msgType);

    MsgRecheckingPo selectByPrimaryKey(@Param("recheckingCode") String recheckingCode,@Param("msgHsn") String msgHsn,@Param("msgType") String msgType);

    List<MsgRecheckingPo> selectByAll(MsgRecheckingPo record);
}
