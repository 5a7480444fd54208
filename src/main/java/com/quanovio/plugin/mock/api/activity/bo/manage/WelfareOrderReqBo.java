/*
 * Order query request that adds order, activity, state, creation-time and receiver filters to the
 * paging base.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, equality also needs matching page number, page size and inherited
 * activity code.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WelfareOrderReqBo extends WelfareBaseReqBo {
    private static final long serialVersionUID = 1L;
    /**
     *  服务商订单ID
     */
    private String orderId;

    /**
     *  用户活动id
     */
    private String extActivityId;

    /**
     *  订单状态
     */
    private Integer orderState;

    /**
     *  创建订单开始时间
     */
    private String createStartTime;

    /**
     *  创建订单结束时间
     */
    private String createEndTime;

    /**
     *  收货人姓名
     */
    private String receiverName;
}
