/*
 * Models the JSON response of an order track query, holding the track entries, the waybill list
 * and the order id; Jackson binds each field to its @JsonProperty key, and Lombok @Data generates
 * the accessors, equals and toString.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrackBO;
import lombok.Data;

import java.util.List;

/**
 * @description: 京东自营订单轨迹查询返回报文
 */
@Data
public class JdOrderTrackRspBO {
    /**
     * 订单状态详情
     */
    @JsonProperty("orderTrack")
    private List<OrderTrackBO> orderTrack;
    /**
     * 运单号
     */
    @JsonProperty("waybillCode")
    private List<WaybillCode> waybillCode;
    /**
     * 京东订单号
     */
    @JsonProperty("jdOrderId")
    private String jdOrderId;

    /**
     * Each element of waybillCode pairs a carrier and a delivery number with the order id and
     * parent id it belongs to, so one response can carry several waybills.
     */
    @Data
    public static class WaybillCode {
        /**
         * 物流公司
         */
        @JsonProperty("carrier")
        private String carrier;

        /**
         * 京东订单号
         */
        @JsonProperty("orderId")
        private String orderId;

        /**
         * 父单号
         */
        @JsonProperty("parentId")
        private String parentId;

        /**
         * 运单号
         */
        @JsonProperty("deliveryOrderId")
        private String deliveryOrderId;
    }
}
