/*
 * Request body for inserting a mock push message about an order, package or service-order change.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

/**
 * state and orderType are primitive ints, so they read 0 when unset, whereas type stays null.
 */
@Data
public class InsertMockPushMessageReqBO extends BaseEntity {

    /**订单id*/
    private String orderId;
    /**状态变更类型 */
    private Integer type;
    /**包裹id*/
    private String packageId;
    /**服务单id*/
    private String serviceId;
    //服务单状态
    private int state;
    //订单类型
    private int orderType;
    //第三方订单号
    private String markId;
    /**用于优惠券回调*/
    private String extActivityId;
}
