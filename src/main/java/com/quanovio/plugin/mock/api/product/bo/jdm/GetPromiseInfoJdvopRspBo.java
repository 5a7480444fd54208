/*
 * Delivery promise result: display text, a date kept as a "yyyy-MM-dd HH:mm:ss" string rather than
 * a parsed date, and shipping and arrival day counts.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;

@Data
public class GetPromiseInfoJdvopRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 正确返回情况的提示语(时效承诺文案)
     */
    private String promiseTips;
    /**
     * 播种结束日期(时间格式：yyyy-MM-dd HH:mm:ss)
     */
    private String promiseDate;
    /**
     * 发货天数
     */
    private int deliveryDays;
    /**
     * 送达天数
     */
    private int arrivalDays;
}
