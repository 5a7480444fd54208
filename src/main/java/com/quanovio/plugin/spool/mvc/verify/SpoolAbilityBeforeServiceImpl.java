/*
 * Inserts an idempotency row keyed by the request's trace ID and business center code before the
 * work runs, so a repeated message is caught by the database rather than by a lookup. doService
 * builds the row and attempts the insert. A successful insert gives a success response; a
 * duplicate-key failure gives an alreadyExists response for that trace ID. The helper assembles a
 * failure receipt from the request's trace and MQ message IDs plus the exception text. Calls share
 * no state beyond the injected mapper.
 */
package com.quanovio.plugin.spool.mvc.verify;

import com.quanovio.plugin.spool.api.SpoolAbilityBeforeService;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.model.req.SpoolAbilityBeforeReqBo;
import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.req.SpoolReceiptBaseBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentBeforeMapper;
import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentBeforePo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityReceiptService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * Spool前置能力
 */
@Service
public class SpoolAbilityBeforeServiceImpl implements SpoolAbilityBeforeService {

    private static final Logger log = LoggerFactory.getLogger(SpoolAbilityBeforeServiceImpl.class);


    @Resource
    private SpoolVerifyIdempotentBeforeMapper spoolVerifyIdempotentBeforeMapper;
    @Autowired
    private AbilityReceiptService abilityReceiptService;

    /**
     * The insert of the trace ID is the idempotency check; the first caller succeeds and later
     * ones fail the insert.
     */
    @Override
    public SpoolRspBo<String> doService(SpoolAbilityBeforeReqBo reqBo) {
        VerifyIdempotentBeforePo verifyIdempotentBeforePo = new VerifyIdempotentBeforePo();
        // The trace ID is the idempotent code, so two requests with the same trace ID collide on
        // insert.
        verifyIdempotentBeforePo.setIdempotentCode(reqBo.getTraceId());
        verifyIdempotentBeforePo.setBusinessCode(reqBo.getBusiCenterCode());
        // The timestamp records when this check ran, not when the message was produced.
        verifyIdempotentBeforePo.setIdempotentTime(new Date());
        SpoolRspBo<String> rspBo ;
        try {
            // Only a duplicate key here is reported as alreadyExists; other errors propagate.
            spoolVerifyIdempotentBeforeMapper.insert(verifyIdempotentBeforePo);
            rspBo = SpoolRspBo.success("成功");
        } catch (DuplicateKeyException e) {
            // Only the business code and trace ID are logged; the exception itself is not passed
            // to the logger.
            log.error("业务编码:{},唯一ID:{},插入失败！", reqBo.getBusiCenterCode(), reqBo.getTraceId());
            getSpoolAbilityReceiptReqBo(reqBo, e);
            // The response carries the repeated request's trace ID.
            rspBo = SpoolRspBo.alreadyExists(reqBo.getTraceId());
        }
        return rspBo;
    }

    /**
     * Builds a receipt with code 7777 carrying the trace and MQ message IDs of the request.
     */
    private static SpoolAbilityReceiptReqBo getSpoolAbilityReceiptReqBo(SpoolAbilityBeforeReqBo reqBo, Exception e) {
        SpoolAbilityReceiptReqBo spoolAbilityReceiptReqBo = new SpoolAbilityReceiptReqBo();
        spoolAbilityReceiptReqBo.setRespCode(SpoolBaseRspConstants.RESP_CODE_FAILURE_BEFORE);
        // Java string concatenation turns a null exception message into the text "null" after the
        // prefix.
        spoolAbilityReceiptReqBo.setRespDesc("冥等服务异常！"+e.getMessage());
        SpoolReceiptBaseBo result = new SpoolReceiptBaseBo();
        result.setTraceId(reqBo.getTraceId());
        result.setMqMsgId(reqBo.getMqMsgId());
        spoolAbilityReceiptReqBo.setResult( result);
        return spoolAbilityReceiptReqBo;
    }
}
