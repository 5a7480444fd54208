/*
 * Simulated order-track response that Jackson maps from the orderId, waybillCode and orderTrack
 * JSON keys, with the nested WaybillCode holding the carrier and delivery order id.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrackBO;
import lombok.Data;

import java.util.List;

/**
 * @Description: 模拟订单轨迹对象
 */
@Data
public class FJdOrderTrackRspBO {

    @JsonProperty("orderId")
    private String orderId;
    @JsonProperty("waybillCode")
    private WaybillCode waybillCode;

    @JsonProperty("orderTrack")
    private List<OrderTrackBO> orderTrack;

    private Integer type;

    @Data
    public static class WaybillCode {

        @JsonProperty("carrier")
        private String carrier;
        @JsonProperty("deliveryOrderId")
        private String deliveryOrderId;

    }

}
