/*
 * Request body for a customer's confirmation of receipt, with Lombok-generated accessors.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * @Description: 客户确认收货
 */
@Data
public class ConfirmOrderBO extends BaseEntity {

    /**
     * Rejects empty and whitespace-only ids as well as null.
     */
    @NotBlank(message = "orderId不能为空")
    private String orderId;

    private Integer type;

    //模拟接口专用
    private String jdOrderId;

    //模拟接口专用
    private Integer waybillCode;
}
