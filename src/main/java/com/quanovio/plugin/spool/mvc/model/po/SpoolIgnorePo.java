/*
 * Mutable data holder for one ignored message: string identifiers, a type, payload text and five
 * timestamps, with accessors and constructors generated by Lombok.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering fields shifts callers'
 * arguments.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolIgnorePo {
    private String ignoreId;
    private String msgTaskId;
    private String msgType;
    private String msgHsn;
    private String msgId;
    private String recheckingId;
    private String ignoreType;
    private String msgData;
    private Date mallInTime;
    private Date supPushTime;
    private Date createdTime;
    private Date startTime;
    private Date endTime;
}
