/*
 * Data carrier for an idempotency record written after the business step, with no logic of its
 * own.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The generated all-args constructor takes the five fields in declared order, so reordering fields
 * reshuffles its arguments.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VerifyIdempotentAfterPo {
    /**
     * 幂等性码
     */
    private String idempotentCode;
    /**
     * 业务码
     */
    private String businessCode;
    /**
     * 业务是否发生异常
     */
    private String businessExceptional;
    /**
     * 关联数据
     */
    private String associatedData;
    /**
     * 幂等时间
     */
    private Date idempotentTime;
}
