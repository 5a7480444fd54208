/*
 * Carries the message trace input: a trace id, a message id, an hsn, a type and a task id.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import lombok.Data;

/**
 * 消息追踪入参
 */
@Data
public class MsgTrackReqBo {
    private String traceId;
    private String msgId;
    private String msgHsn;
    private String msgType;
    private String msgTaskId;
}
