/*
 * Declares a message-track query service whose three operations each return a SpoolRspBo with an
 * untyped Object payload.
 */
package com.quanovio.plugin.spool.mvc.service.track;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.MsgTrackReqBo;

/**
 * 消息轨迹查询服务
 *
 */
public interface AbilityTrackService {

    /**
     * 消息轨迹查询
     * @return 消息轨迹
     */
    SpoolRspBo<Object> msgTrackQry(MsgTrackReqBo msgTrackReqBo);

    /**
     * Unlike msgTrackQry, this takes no request object.
     */
    SpoolRspBo<Object> qryByTaskId();

    SpoolRspBo<Object> checkStuckStatus();
}
