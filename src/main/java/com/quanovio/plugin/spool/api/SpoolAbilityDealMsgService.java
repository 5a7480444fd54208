/*
 * Contract for handling one pushed spool message and returning a string-typed spool response.
 */
package com.quanovio.plugin.spool.api;

import com.quanovio.plugin.spool.model.msg.SpoolPushMsgBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 * 消息池-能力-显能力
 **/

public interface SpoolAbilityDealMsgService {

    SpoolRspBo<String> doService(SpoolPushMsgBo spoolPushMsgBo);
}
