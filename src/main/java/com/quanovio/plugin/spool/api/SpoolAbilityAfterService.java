/*
 * Contract for work done after a spool push: takes the after-request and returns a string-typed
 * response.
 */
package com.quanovio.plugin.spool.api;

import com.quanovio.plugin.spool.model.req.SpoolAbilityAfterReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 * 消息池-能力-提供者-推送后处理
 **/

public interface SpoolAbilityAfterService {

    SpoolRspBo<String> doService(SpoolAbilityAfterReqBo spoolAbilityAfterReqBo);
}
