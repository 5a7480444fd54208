/*
 * Holds the data for retrying a failed message: its id, body, failure reason and prior status
 * field, the insured person and rechecking ids, and the back-payment time window, with Lombok
 * generating accessors, a builder and both constructors.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 失败redis重试接口
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SpoolAbilityRestartReqBo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after recompiling; changing
     * it makes previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 5673291134710305040L;
    private String id;
    /**
     * 补缴税种
     */
    private String spoolType;
    /**
     * 税种(redis值)
     */
    private String normalType;
    /**
     * 消息id
     */
    private String msgId;
    /**
     * 消息失败原因
     */
    private String errorReason;
    /**
     * 消息数据包体
     */
    private String msgData;
    /**
     * 补缴前消息的status字段
     */
    private String msgType;
    /**
     * 参保人id
     */
    private String msgHsn;
    /**
     * 稽查id
     */
    private String recheckingId;
    /**
     * 补缴开始时间
     */
    private Date startTime;
    /**
     * 补缴结束时间
     */
    private Date endTime;

}
