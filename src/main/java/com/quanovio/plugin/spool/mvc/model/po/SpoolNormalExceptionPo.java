/*
 * Mutable data holder for one message record with its status, error reason, push count and
 * timestamps, with startTime and endTime bounds kept in the same object; Lombok generates all
 * accessors and constructors, so the type has no logic of its own.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolNormalExceptionPo {

    /**
     * 主键Id
     */
    private String normalId;
    /**
     * 消息编号
     */
    private String msgTaskId;
    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 港內號(海关流水号)
     */
    private String msgHsn;

    /**
     * 消息Id
     */
    private String msgId;

    /**
     * 回执表Id
     */
    private String recheckingId;

    /**
     * 解密后消息体数据
     */
    private String msgData;
    /**
     * 数据来源
     */
    private String dataOrigin;

    /**
     * 数据入库时间
     */
    private Date mallInTime;

    /**
     * 消息状态
     */
    private Integer dataStatus;

    /**
     * mq写入用
     */
    private String mqMsgId;
    /**
     * 异常原因
     */
    private String errorReason;

    /**
     * 推送到供应通道的时间
     */
    private Date supPushTime;

    /**
     *  spool推送次数
     */
    private Integer spoolExecCount;
    /**
     *  spool推送时间
     */
    private Date spoolPushTime;
    /**
     *  spool接收到数据的时间（推送平台时间）
     */
    private Date spoolPushDealTime;

    /**
     * 创建时间
     */
    private Date createdTime;
    /**
     * 更新时间
     */
    private Date updatedTime;

    /**
     * 归档时间
     */
    private Date archiveTime;

    /**
     * 查询开始时间
     */
    private Date startTime;
    /**
     * 查询结束时间
     */
    private Date endTime;


}
