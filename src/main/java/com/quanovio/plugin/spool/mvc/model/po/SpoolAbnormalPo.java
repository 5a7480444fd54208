/*
 * Mutable data holder for sixteen fields. Lombok generates accessors, equals, hashCode, toString,
 * an empty constructor, and a constructor taking every field in declaration order.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolAbnormalPo {
    private String abnormalId;
    private String msgTaskId;
    private String msgType;
    private String msgHsn;
    private String msgId;
    private String recheckingId;
    private String msgData;
    private String dataOrigin;
    private Date mallInTime;
    private String errorReason;
    private Date supPushTime;
    /**
     * Boxed Integer, so it can be null when unset instead of defaulting to zero.
     */
    private Integer spoolExecCount;
    private Date createdTime;
    private Date updatedTime;
    private Date startTime;
    private Date endTime;
}
