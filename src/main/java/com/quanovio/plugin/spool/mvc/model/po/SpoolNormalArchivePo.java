/*
 * Mutable data holder for one archived message record: identifiers, payload text, origin, status,
 * error text, execution count and lifecycle timestamps, with accessors, equality and constructors
 * generated by Lombok.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All-args constructor parameters follow field declaration order; the no-args constructor leaves
 * every field null, including the Integer fields, which stay null rather than zero.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolNormalArchivePo {
    private String normalId;
    private String msgTaskId;
    private String msgType;
    private String msgHsn;
    private String msgId;
    private String recheckingId;
    private String msgData;
    private String dataOrigin;
    /**
     * 入商城时间
     */
    private Date mallInTime;
    /**
     * 数据处理状态
     */
    private Integer dataStatus;
    private String mqMsgId;
    private String errorReason;
    /**
     * 放入发送到供方队列时间
     */
    private Date supPushTime;
    /**
     * spool执行次数
     */
    private Integer spoolExecCount;
    /**
     * 放入发送到执行队列时间
     */
    private Date spoolPushTime;
    /**
     * 放入SpoolCenter 处理完毕时间
     */
    private Date spoolPushDealTime;
    private Date createdTime;
    private Date updatedTime;
    /**
     * 存档时间
     */
    private Date archiveTime;
    /**
     * Compared with the ignore record, this adds status, error, execution count, spool push times
     * and update and archive times.
     */
    private Date startTime;
    private Date endTime;
}
