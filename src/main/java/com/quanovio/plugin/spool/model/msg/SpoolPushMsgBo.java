/*
 * Holds the message body pushed to the mall. Lombok @Data generates accessors, equals, hashCode
 * and toString for all nine fields.
 */
package com.quanovio.plugin.spool.model.msg;

import lombok.Data;

/**
 * 推送到商城的消息体
 */
@Data
public class SpoolPushMsgBo {
    private String mqMsgId;
    private String subject;
    private String tag;
    private String queueName;
    private String delaySendTime;
    private Integer type;
    private String hsn;
    private String traceId;
    private Object result;
}
