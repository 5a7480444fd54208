/*
 * Holds the query fields for normal-data records on top of SpoolReqPage paging. Because dataStatus
 * is an Integer rather than an int, it stays null when no status is set.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import com.quanovio.plugin.spool.model.req.SpoolReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Date;

/**
 * 查询正常数据Request
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SpoolNormalReqBo extends SpoolReqPage {
    /**
     * The all-args constructor takes the nine instance fields in declaration order; equals
     * includes the inherited paging fields while toString leaves them out.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主表主键
     */
    private String normalId;

    /**
     * 原数据id
     */
    private String recheckingId;

    /**
     * 批次ID
     */
    private String msgTaskId;

    /**
     * 数据所属域
     */
    private String msgType;

    /**
     * 消息内容
     */
    private String msgHsn;

    /**
     * 消息编号
     */
    private String msgId;

    /**
     * 数据状态
     */
    private Integer dataStatus;

    /**
     * 查询时间范围
     */
    private Date startTime;

    /**
     * 查询时间范围
     */
    private Date endTime;


}
