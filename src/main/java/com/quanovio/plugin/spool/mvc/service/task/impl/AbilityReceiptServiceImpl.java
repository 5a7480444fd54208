/*
 * Turns a receipt callback into a ReceiptStorageBo and stores it through NormalSpoolService. The
 * fields come from the nested result, with its traceId used as the rechecking id and the request's
 * respDesc as the error reason. The response code sets the data status, and the batch flag chooses
 * batchReceiptStorage or receiptStorage, whose response is returned unchanged.
 */
package com.quanovio.plugin.spool.mvc.service.task.impl;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.bo.ReceiptStorageBo;
import com.quanovio.plugin.spool.mvc.service.spool.NormalSpoolService;
import com.quanovio.plugin.spool.mvc.service.task.AbilityReceiptService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *@Description: 回执业务
 */
@Service
public class AbilityReceiptServiceImpl implements AbilityReceiptService {

    private static final Logger log = LoggerFactory.getLogger(AbilityReceiptServiceImpl.class);

    @Autowired
    private NormalSpoolService normalSpoolService;

    @Override
    public SpoolRspBo<String> doService(SpoolAbilityReceiptReqBo reqBo) {
        log.info("商城处理消息回执：{}", JSON.toJSONString(reqBo));
        ReceiptStorageBo receiptStorageBo = new ReceiptStorageBo();
        // reqBo.getResult() must be non-null, since this line and each mapping line after it
        // dereference it.
        receiptStorageBo.setRecheckingId(reqBo.getResult().getTraceId());
        receiptStorageBo.setErrorReason(reqBo.getRespDesc());
        receiptStorageBo.setRetry(reqBo.getResult().getRetry());
        receiptStorageBo.setRemoveIdempotent(reqBo.getResult().isRemoveIdempotent());
        receiptStorageBo.setResultList(reqBo.getResult().getResultList());
        receiptStorageBo.setBatchReceipt(reqBo.getResult().isBatchReceipt());
        receiptStorageBo.setPushWay(reqBo.getResult().getPushWay());
        // Only a code equal to RESP_CODE_SUCCESS counts as success; any other code is stored as a
        // failure.
        if (reqBo.getRespCode().equals(SpoolBaseRspConstants.RESP_CODE_SUCCESS)) {
            receiptStorageBo.setDataStatus(SpoolBaseRspConstants.NUM_SUCCESS);
        } else {
            receiptStorageBo.setDataStatus(SpoolBaseRspConstants.NUM_FAILUR);
        }
        // Any flag value other than true sends the receipt to receiptStorage as a single receipt.
        if (Boolean.TRUE.equals(receiptStorageBo.isBatchReceipt())) {
            SpoolRspBo<String> receiptRspBo = normalSpoolService.batchReceiptStorage(receiptStorageBo);
            log.info("商城处理批量消息回执完成：{}", JSON.toJSONString(receiptRspBo));
            return receiptRspBo;
        } else {
            SpoolRspBo<String> receiptRspBo = normalSpoolService.receiptStorage(receiptStorageBo);
            log.info("商城处理消息回执完成：{}", JSON.toJSONString(receiptRspBo));
            return receiptRspBo;
        }
    }
}
