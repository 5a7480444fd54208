/*
 * Mutable data holder for one record's message identifiers, payload, status, error text and timing
 * fields. Lombok generates getters, setters, equals, hashCode, toString, a no-argument constructor
 * and a constructor taking every field.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolNormalPo {
    private String normalId;
    private String recheckingId;
    private String msgTaskId;
    private String msgType;
    private String msgHsn;
    private String msgId;
    private String msgData;
    private String dataOrigin;
    private Date mallInTime;
    private Integer dataStatus;
    private String mqMsgId;
    private String errorReason;
    private Date supPushTime;
    private Integer spoolExecCount;
    private Date spoolPushTime;
    private Date spoolPushDealTime;
    private Date createdTime;
    private Date updatedTime;
    private Date startTime;
    private Date endTime;
    private String pushWay;
}
