/*
 * Runs after the business center has handled a message: it records an idempotency row and always
 * sends a receipt back. The row is keyed by the trace id; when the request carries a result list,
 * a unique suffix is added so that each batch receipt gets its own key. Whether a row is inserted,
 * and with what exception text, depends on the reported exception, the batch flag and the retry
 * flag. A retry request instead marks the result so the idempotency record can be removed. If an
 * insert throws, the receipt carries a failure-after code and the response reports alreadyExists.
 */
package com.quanovio.plugin.spool.mvc.verify;

import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.api.SpoolAbilityAfterService;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.model.req.SpoolAbilityAfterReqBo;
import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.req.SpoolReceiptBaseBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentAfterMapper;
import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentAfterPo;
import com.quanovio.plugin.spool.mvc.service.task.AbilityReceiptService;
import com.quanovio.plugin.spool.utils.BeanMapper;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spool后置能力
 */
@Service
public class SpoolAbilityAfterServiceImpl implements SpoolAbilityAfterService {

    private static final Logger log = LoggerFactory.getLogger(SpoolAbilityAfterServiceImpl.class);


    @Resource
    private SpoolVerifyIdempotentAfterMapper spoolVerifyIdempotentAfterMapper;
    @Autowired
    private AbilityReceiptService abilityReceiptService;
    @Autowired
    private IdGenerator idGenerator;

    @Override
    public SpoolRspBo<String> doService(SpoolAbilityAfterReqBo reqBo) {
        VerifyIdempotentAfterPo verifyIdempotentAfterPo = new VerifyIdempotentAfterPo();
        // The trace id is the idempotency key unless the batch branch below extends it.
        verifyIdempotentAfterPo.setIdempotentCode(reqBo.getTraceId());
        verifyIdempotentAfterPo.setBusinessCode(reqBo.getBusiCenterCode());
        verifyIdempotentAfterPo.setBusinessExceptional(reqBo.getException());
        verifyIdempotentAfterPo.setAssociatedData(reqBo.getAssociatedData());
        verifyIdempotentAfterPo.setIdempotentTime(new Date());

        SpoolAbilityReceiptReqBo spoolAbilityReceiptReqBo = new SpoolAbilityReceiptReqBo();
        SpoolReceiptBaseBo result = new SpoolReceiptBaseBo();
        SpoolRspBo<String> rspBo;
        // traceId and mqMsgId are set explicitly after the bulk copy, so the receipt result
        // carries them whatever the copy maps.
        BeanMapper.copy(reqBo, result);
        result.setTraceId(reqBo.getTraceId());
        result.setMqMsgId(reqBo.getMqMsgId());

        // 批量消息父ID，这种格式：父ID_BATCH_RECEIPT_
        if(!ObjectUtils.isEmpty(reqBo.getResultList())) {
            result.setBatchReceipt( Boolean.TRUE);
            String idempotentCode = verifyIdempotentAfterPo.getIdempotentCode();
            // For example, trace id T1 becomes T1_BATCH_RECEIPT_ followed by a fresh snowflake id,
            // so repeated batch receipts for one trace get distinct keys.
            idempotentCode += "_BATCH_RECEIPT_"+idGenerator.snowflakeId();
            verifyIdempotentAfterPo.setIdempotentCode(idempotentCode);
        }

        try {
            // A blank exception means the business center succeeded: record the row and answer
            // with the success code.
            if(StringUtils.isBlank(reqBo.getException())){
                spoolVerifyIdempotentAfterMapper.insert(verifyIdempotentAfterPo);
                spoolAbilityReceiptReqBo.setRespCode(SpoolBaseRspConstants.RESP_CODE_SUCCESS);
                spoolAbilityReceiptReqBo.setRespDesc("成功");
            }else {
                // 如果业务中心有异常需要回执业务中心的异常
                spoolAbilityReceiptReqBo.setRespCode(SpoolBaseRspConstants.RESP_CODE_FAILURE_SERVICE);
                spoolAbilityReceiptReqBo.setRespDesc("处理服务异常！"+reqBo.getException());
                // For a batch with an exception, the exception text is replaced by a fixed batch
                // note and the row is inserted; the retry flag is not looked at in this case.
                if (Boolean.TRUE.equals(result.isBatchReceipt())){
                    verifyIdempotentAfterPo.setBusinessExceptional("[批量]业务中心异常回执记录！");
                    spoolVerifyIdempotentAfterMapper.insert(verifyIdempotentAfterPo);
                }else if (Boolean.TRUE.equals(reqBo.getRetry())) {
                    // 业务中心需要重发，则删除幂等记录
                    result.setRemoveIdempotent( Boolean.TRUE);
                }else {
                    // 业务中心主动取消重发，记录异常信息
                    verifyIdempotentAfterPo.setBusinessExceptional("业务中心主动取消重发！重发状态："+reqBo.getRetry()+"-"+verifyIdempotentAfterPo.getBusinessExceptional());
                    // The retry flag here is false or null, and its value is put in front of the
                    // original exception text before the row is inserted.
                    spoolVerifyIdempotentAfterMapper.insert(verifyIdempotentAfterPo);
                }

            }
            // Reached only when no insert threw; every branch, including retry, reports success to
            // the caller.
            rspBo = SpoolRspBo.success("成功");
        } catch (Exception e) {
            // Any exception from the inserts ends here; the receipt gets the failure-after code
            // and the caller gets alreadyExists with the trace id.
            log.error("业务编码:{},唯一ID:{},插入失败！", reqBo.getBusiCenterCode(), reqBo.getTraceId());
            spoolAbilityReceiptReqBo.setRespCode(SpoolBaseRspConstants.RESP_CODE_FAILURE_AFTER);
            spoolAbilityReceiptReqBo.setRespDesc("后置服务异常！"+e.getMessage());
            rspBo = SpoolRspBo.alreadyExists(reqBo.getTraceId());
        }

        // The receipt is sent on every path, after a failed insert as well, always carrying the
        // result built above.
        spoolAbilityReceiptReqBo.setResult(result);
        // 回执业务中心
        abilityReceiptService.doService(spoolAbilityReceiptReqBo);
        return rspBo;
    }
}
