/*
 * Detects repeated messages. It joins configured field values from the message JSON into a code,
 * hashes it to an MD5 id, records both on the SpoolContext, and inserts them as a new row. A
 * DuplicateKeyException from the insert means the message was already seen: the context is marked
 * "RECHECKING", stored in the ignore pool, and FALSE is returned. The table's unique key therefore
 * decides what counts as a repeat.
 */
package com.quanovio.plugin.spool.mvc.service.check.impl;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgRecheckingMapper;
import com.quanovio.plugin.spool.mvc.model.bo.MsgGarbageFieldBo;
import com.quanovio.plugin.spool.mvc.model.bo.RecheckingBo;
import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingPo;
import com.quanovio.plugin.spool.mvc.service.check.RecheckingService;
import com.quanovio.plugin.spool.mvc.service.spool.IgnoreSpoolService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * The class RecheckingServiceImpl.
 */
@Service
public class RecheckingServiceImpl implements RecheckingService {

    private static final Logger log = LoggerFactory.getLogger(RecheckingServiceImpl.class);

    @Resource
    private SpoolMsgRecheckingMapper spoolMsgRecheckingMapper;

    @Autowired
    private IgnoreSpoolService ignoreSpoolService;

    /**
     * 服务：  消息重复检查
     * 描述：生成唯一ID，存入表中，如业务发生重复则忽略
     *
     * @param recheckingBo the recheckingBo
     * @return java.lang.Boolean
     **/
    @Override
    @SpoolLinkLog
    @Transactional(rollbackFor = Exception.class)
    public Boolean check(RecheckingBo recheckingBo) {
        JSONObject msgData = recheckingBo.getSpoolContext().getMsgDataJson();

        List<String> recheckingCodeList = new ArrayList<>();
        // Empty or missing values are skipped rather than written as "null". Example: a=1, b
        // missing, c="X" gives "1_X", the same code as a message whose b is empty.
        for (MsgGarbageFieldBo bo : recheckingBo.getMsgGarbageFieldBoList()) {
            Object value = JSONPath.read(msgData.toJSONString(), bo.getFieldRuleObtain());
            if (!ObjectUtils.isEmpty(value)) {
                recheckingCodeList.add(value + "");
            }
        }
        String recheckingCode = String.join("_", recheckingCodeList);
        String recheckingId = SecureUtil.md5(recheckingCode);

        // The id and code are set on the context before the insert, so a duplicate message carries
        // them into the ignore pool too.
        recheckingBo.getSpoolContext().setRecheckingId(recheckingId);

        recheckingBo.getSpoolContext().setRecheckingCode(recheckingCode);
        MsgRecheckingPo msgRecheckingPo = new MsgRecheckingPo();
        msgRecheckingPo.setRecheckingId(recheckingId);
        msgRecheckingPo.setRecheckingCode(recheckingCode);
        msgRecheckingPo.setMsgHsn(recheckingBo.getSpoolContext().getMsgHsn());
        msgRecheckingPo.setMsgType(recheckingBo.getSpoolContext().getMsgType());
        msgRecheckingPo.setCreatedTime(new Date());
        AtomicBoolean rechecking = new AtomicBoolean(Boolean.TRUE);
        try {

            // A duplicate key from the insert is taken as a duplicate. That exception is caught, so
            // it does not roll back the transaction.
            spoolMsgRecheckingMapper.insert(msgRecheckingPo);

        } catch (DuplicateKeyException e) {
            log.warn("重复消息! recheckingCode:{}", recheckingCode);
            rechecking.set(Boolean.FALSE);

            /**
             * 忽略池入库
             *
             */
            recheckingBo.getSpoolContext().setIgnoreType("RECHECKING");
            ignoreSpoolService.inStorage(recheckingBo.getSpoolContext());

        }
        // TRUE means the insert succeeded and this is the first time the code was seen.
        return rechecking.get();
    }
}
