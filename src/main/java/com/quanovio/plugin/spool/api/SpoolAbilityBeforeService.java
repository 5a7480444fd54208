/*
 * Contract for work done before a spool push: takes the before-request and returns a string-typed
 * response.
 */
package com.quanovio.plugin.spool.api;

import com.quanovio.plugin.spool.model.req.SpoolAbilityBeforeReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 * 消息池-能力-提供者-推送前处理
 **/

public interface SpoolAbilityBeforeService {

    SpoolRspBo<String> doService(SpoolAbilityBeforeReqBo spoolAbilityBeforeReqBo);
}
