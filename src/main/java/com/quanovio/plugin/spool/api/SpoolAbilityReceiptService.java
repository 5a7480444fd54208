/*
 * Contract for processing a spool receipt request and returning a string-typed spool response.
 */
package com.quanovio.plugin.spool.api;

import com.quanovio.plugin.spool.model.req.SpoolAbilityReceiptReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 * 消息池-能力-回执处理
 **/

public interface SpoolAbilityReceiptService {

    SpoolRspBo<String> doService(SpoolAbilityReceiptReqBo reqBo);
}
