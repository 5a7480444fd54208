/*
 * Carries the JSON response of a JD self-operated order detail query, bound by Jackson through an
 * explicit @JsonProperty key on every field, with Lombok @Data generating accessors, equals,
 * hashCode and toString. The explicit key on pOrder matters: a Lombok getter named getPOrder would
 * otherwise lead Jackson to derive a different property name. Order-level money fields are Double
 * in yuan, while freight is an Integer, and no field is validated or checked against the others.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

/**
 * @Description 京东自营订单详情查询返回报文
 */
@Data
public class JdOrderDetailRspBO {
    /**
     * 父单状态：0 默认状态，1 下单成功，2 下单失败
     */
    @JsonProperty("pOrder")
    private Integer pOrder;

    /**
     * 父单状态：0 默认状态，1 有(部分)货，2 无货，3 下单成功，4 下单失败
     */
    @JsonProperty("orderState")
    private Integer orderState;

    /**
     * 不明，可忽略
     */
    @JsonProperty("orderType")
    private Integer orderType;

    /**
     * 京东订单号
     */
    @JsonProperty("jdOrderId")
    private String jdOrderId;

    /**
     * 状态码：0 失败；1 成功
     */
    @JsonProperty("state")
    private Integer state;

    /**
     * 是否需要再次查询获取京东订单号
     */
    @JsonProperty("submitState")
    private Integer submitState;

    /**
     * 不明，可忽略
     */
    @JsonProperty("type")
    private Integer type;

    /**
     * 商品列表
     */
    @JsonProperty("sku")
    private List<Sku> sku;

    /**
     * 不明，可忽略
     */
    @JsonProperty("jdOrderState")
    private Integer jdOrderState;

    /**
     * 商户PO号
     */
    @JsonProperty("poNo")
    private String poNo;

    /**
     * 运费
     */
    @JsonProperty("freight")
    private Integer freight;

    /**
     * 订单总价，单位：元
     */
    @JsonProperty("orderPrice")
    private Double orderPrice;

    /**
     * 订单未税总价，单位：元
     */
    @JsonProperty("orderNakedPrice")
    private Double orderNakedPrice;

    /**
     * 订单税额，单位：元
     */
    @JsonProperty("orderTaxPrice")
    private Double orderTaxPrice;

    /**
     * Holds one entry of the sku list. Its price is kept as a String, while taxPrice and
     * nakedPrice are Double, so callers must parse price before comparing or summing it with the
     * others. Nothing here ties num times price to the parent order totals.
     */
    @Data
    public static class Sku {
        /**
         * 不明，可忽略
         */
        @JsonProperty("category")
        private Integer category;

        /**
         * 商品数量
         */
        @JsonProperty("num")
        private Integer num;

        /**
         * 商品单价，单位：元
         */
        @JsonProperty("price")
        private String price;

        /**
         * 不明，可忽略
         */
        @JsonProperty("tax")
        private Integer tax;

        /**
         * 商品编号（编号）
         */
        @JsonProperty("oid")
        private Integer oid;

        /**
         * 商品名称
         */
        @JsonProperty("name")
        private String name;

        /**
         * 商品税额，单位：元
         */
        @JsonProperty("taxPrice")
        private Double taxPrice;

        /**
         * 京东商品编号
         */
        @JsonProperty("skuId")
        private Long skuId;

        /**
         * 商品无税单价，单位：元
         */
        @JsonProperty("nakedPrice")
        private Double nakedPrice;

        /**
         * 商品类型码
         */
        @JsonProperty("type")
        private Integer type;
    }
}
