/*
 * Holds the query fields for ignored (discarded) records, paged through SpoolReqPage, with Lombok
 * generating accessors, a no-args constructor and an eight-argument constructor that follows field
 * order.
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
 * 忽略（丢弃）Request
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SpoolIgnoreReqBo extends SpoolReqPage {
    /**
     * Two requests are equal only if their inherited paging fields match as well, yet toString
     * shows only the fields declared below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private String ignoreId;

    /**
     * 批次id
     */
    private String msgTaskId;

    /**
     * 忽略数据所属域
     */
    private String msgType;

    /**
     * 忽略数据
     */
    private String msgHsn;

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 忽略来源
     */
    private String ignoreType;

    /**
     * 查询范围
     */
    private Date startTime;

    /**
     * 查询范围
     */
    private Date endTime;

}
