/*
 * Copies a message's details and ignore type from its spool context into a new ignore-table row,
 * keyed by a freshly generated id. The whole insert runs under Spring's @Transactional.
 */
package com.quanovio.plugin.spool.mvc.service.spool.impl;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.mvc.mapper.SpoolIgnoreMapper;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.service.spool.IgnoreSpoolService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IgnoreSpoolServiceImpl implements IgnoreSpoolService {

    private static final Logger log = LoggerFactory.getLogger(IgnoreSpoolServiceImpl.class);

    @Resource
    private SpoolIgnoreMapper spoolIgnoreMapper;

    @Autowired
    private IdGenerator idGenerator;

    /**
     * 将需要忽略的数据存入忽略表中
     * @param spoolContext
     * @return
     */
    @Transactional
    @Override
    public int inStorage(SpoolContext spoolContext) {

        SpoolIgnorePo spoolIgnorePo = new SpoolIgnorePo();
        // Unlike the abnormal path, this id is not written back to the context, so callers get
        // only the mapper's result.
        spoolIgnorePo.setIgnoreId(String.valueOf(idGenerator.snowflakeId()));
        // This throws a NullPointerException when the context has no MsgTaskRulesPo.
        spoolIgnorePo.setMsgTaskId(spoolContext.getMsgTaskRulesPo().getMsgTaskId());
        spoolIgnorePo.setMsgHsn(spoolContext.getMsgHsn());
        spoolIgnorePo.setMsgType(spoolContext.getMsgType());
        spoolIgnorePo.setMsgId(spoolContext.getMsgId());
        spoolIgnorePo.setRecheckingId(spoolContext.getRecheckingId());
        // The ignore type is taken unchanged from the context, so it must be set there before this
        // call.
        spoolIgnorePo.setIgnoreType(spoolContext.getIgnoreType());
        spoolIgnorePo.setMsgData(spoolContext.getMsgData());
        spoolIgnorePo.setMallInTime(spoolContext.getMallInTime());
        spoolIgnorePo.setSupPushTime(spoolContext.getSupPushTime());
        // Only a creation time is set; no update time is filled for ignore rows.
        spoolIgnorePo.setCreatedTime(new Date());

        // The insert is the only database write inside the transaction.
        return this.spoolIgnoreMapper.insert(spoolIgnorePo);
    }
}
