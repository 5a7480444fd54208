/*
 * Request body for closing an order, with Lombok-generated accessors.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import javax.validation.constraints.NotNull;

/**
 * @Description: 关闭订单
 */
@Data
public class CloseOrderReqBO extends BaseEntity {

    /**
     * Only null is rejected, so an empty id still passes validation.
     */
    @NotNull(message = "订单id不能为空")
    private String orderId;

    private Integer cancelFlag;

    //模拟接口专用(是否走模拟京东)
    private Boolean isMockPlatform;

    private String jdOrderId;

}
