/*
 * Records a failed message in the abnormal table, later updates that row's retry count and error
 * reason, and deletes it by id. inStorage makes a new id and writes it back onto the shared
 * SpoolContext. inStorageUpdate reads its id from that same context, so it needs an id already set
 * there, most plainly by an earlier inStorage. Each method returns what its mapper call returns.
 */
package com.quanovio.plugin.spool.mvc.service.spool.impl;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.mvc.mapper.SpoolAbnormalMapper;
import com.quanovio.plugin.spool.mvc.model.bo.AbnormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.service.spool.AbnormalSpoolService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AbnormalSpoolServiceImpl implements AbnormalSpoolService {

    private static final Logger log = LoggerFactory.getLogger(AbnormalSpoolServiceImpl.class);

    @Resource
    private SpoolAbnormalMapper spoolAbnormalMapper;

    @Autowired
    private IdGenerator idGenerator;

    /**
     * 将需要存入异常表的数据存入异常表
     * @param abnormalStorageBo
     * @return
     */
    @Override
    public int inStorage(AbnormalStorageBo abnormalStorageBo) {
        SpoolAbnormalPo spoolAbnormalPo = new SpoolAbnormalPo();
        // The generated number, as a string, becomes the row key. It is also copied into the
        // context below.
        String abnormalId = String.valueOf(idGenerator.snowflakeId());
        spoolAbnormalPo.setAbnormalId(abnormalId);
        // The context's MsgTaskRulesPo must be non-null, or this chained call throws a
        // NullPointerException.
        spoolAbnormalPo.setMsgTaskId(abnormalStorageBo.getSpoolContext().getMsgTaskRulesPo().getMsgTaskId());
        spoolAbnormalPo.setMsgHsn(abnormalStorageBo.getSpoolContext().getMsgHsn());
        spoolAbnormalPo.setMsgType(abnormalStorageBo.getSpoolContext().getMsgType());
        spoolAbnormalPo.setMsgId(abnormalStorageBo.getSpoolContext().getMsgId());
        spoolAbnormalPo.setMsgData(abnormalStorageBo.getSpoolContext().getMsgData());
        spoolAbnormalPo.setRecheckingId(abnormalStorageBo.getSpoolContext().getRecheckingId());
        spoolAbnormalPo.setDataOrigin(abnormalStorageBo.getSpoolContext().getDataOrigin());
        spoolAbnormalPo.setMallInTime(abnormalStorageBo.getSpoolContext().getMallInTime());
        // The error reason is the only field taken from the BO itself; all the others come from
        // its nested context.
        spoolAbnormalPo.setErrorReason(abnormalStorageBo.getErrorReason());
        spoolAbnormalPo.setSupPushTime(abnormalStorageBo.getSpoolContext().getSupPushTime());
        // The execution count is copied as is from the context; nothing here increments it.
        spoolAbnormalPo.setSpoolExecCount(abnormalStorageBo.getSpoolContext().getAbnormalSpoolExecCount());
        // Created and updated times each get their own new Date, so they may differ slightly.
        spoolAbnormalPo.setCreatedTime(new Date());
        spoolAbnormalPo.setUpdatedTime(new Date());

        // The id is set on the context before the insert runs, so the context holds it even if the
        // insert fails. Later calls read it from there.
        abnormalStorageBo.getSpoolContext().setAbnormalId(abnormalId);
        return this.spoolAbnormalMapper.insert(spoolAbnormalPo);
    }

    /**
     * 对异常表中已处理的数据的执行次数进行更新
     * @param abnormalStorageBo
     * @return
     */
    @Override
    public int inStorageUpdate(AbnormalStorageBo abnormalStorageBo) {
        // Only the id, error reason, count and update time are filled. The message fields stay
        // unset, so the object is built just for this selective update.
        SpoolAbnormalPo spoolAbnormalPo = new SpoolAbnormalPo();
        // The key comes from the context, not from the BO. The context must already carry the id
        // that inStorage set.
        spoolAbnormalPo.setAbnormalId(abnormalStorageBo.getSpoolContext().getAbnormalId());
        spoolAbnormalPo.setErrorReason(abnormalStorageBo.getErrorReason());
        spoolAbnormalPo.setSpoolExecCount(abnormalStorageBo.getSpoolContext().getAbnormalSpoolExecCount());
        spoolAbnormalPo.setUpdatedTime(new Date());
        return this.spoolAbnormalMapper.updateByAbnormalIdSelective(spoolAbnormalPo);
    }

    @Override
    @SpoolLinkLog
    public int delete(SpoolContext spoolContext, String abnormalId) {
        // The context parameter is not read in this body. The row is chosen only by the given
        // abnormalId.
        return this.spoolAbnormalMapper.deleteByPrimaryKey(abnormalId);
    }
}
