package com.quanovio.plugin.spool.mvc.service.task;

import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 *@Description: 回执业务
 */
public interface AbilityReceiptService {


    /**
     * 执行
     */
    SpoolRspBo<String> doService(SpoolAbilityReceiptReqBo reqBo);
}
