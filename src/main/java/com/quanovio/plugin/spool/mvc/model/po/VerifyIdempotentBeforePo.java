/*
 * Data carrier for an idempotency check made before the business step, with a start and end time.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The three Date fields are adjacent constructor arguments, so swapping them still compiles.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VerifyIdempotentBeforePo {
    /**
     * 幂等性码
     */
    private String idempotentCode;
    /**
     * 业务码
     */
    private String businessCode;
    /**
     * 幂等时间
     */
    private Date idempotentTime;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;
}
