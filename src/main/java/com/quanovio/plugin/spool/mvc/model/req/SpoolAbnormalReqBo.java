/*
 * Holds the query fields for abnormal-data records, paged through the fields inherited from
 * SpoolReqPage. The Lombok equals and hashCode include those inherited paging fields, while the
 * generated toString prints only the fields declared here.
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
 * 异常数据Request
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SpoolAbnormalReqBo extends SpoolReqPage {
    /**
     * Static, so it is left out of the generated constructor, equals and toString; the eight
     * instance fields below make up the all-args constructor's parameters in order.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private String abnormalId;

    /**
     * 批次id
     */
    private String msgTaskId;

    /**
     * 异常数据所属域
     */
    private String msgType;

    /**
     * 异常数据
     */
    private String msgHsn;

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 99数据id
     */
    private String recheckingId;

    /**
     * 查询范围
     */
    private Date startTime;

    /**
     * 查询范围
     */
    private Date endTime;
}
