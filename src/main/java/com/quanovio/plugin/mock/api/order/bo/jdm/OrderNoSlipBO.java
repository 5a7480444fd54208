/*
 * Holds one order's states, amounts and item lines as a bean that Jackson maps to and from JSON,
 * with Lombok @Data generating the getters, setters, equals, hashCode and toString. Each annotated
 * field's JSON key is fixed by @JsonProperty, and the nested Sku type describes each entry of the
 * sku list.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Amounts are BigDecimal to keep exact decimal values, except baseFreight, which is kept as a
 * String.
 */
@Data
public class OrderNoSlipBO {
    /**
     * 父订单状态
     */
    @JsonProperty("orderState")
    private Integer orderState;
    /**
     * 子订单状态
     */
    @JsonProperty("jdOrderState")
    private Integer jdOrderState;
    /**
     * 是否送货
     */
    @JsonProperty("state")
    private Integer state;
    /**
     * 提交状态
     */
    @JsonProperty("submitState")
    private Integer submitState;
    /**
     * 订单总金额
     */
    @JsonProperty("orderPrice")
    private BigDecimal orderPrice;

    /**
     * 订单总金额-不含税
     */
    @JsonProperty("orderNakedPrice")
    private BigDecimal orderNakedPrice;

    /**
     * 基础运费
     */
    @JsonProperty("baseFreight")
    private String baseFreight;
    /**
     * 运费
     */
    @JsonProperty("freight")
    private BigDecimal freight;

    /**
     * sku集合
     */
    @JsonProperty("sku")
    private List<Sku> sku;
    /**
     * 订单类型
     */
    @JsonProperty("type")
    private Integer type;
    @JsonProperty("orderTaxPrice")
    private BigDecimal orderTaxPrice;
    /**
     * 接入平台订单号
     */
    @JsonProperty("orderId")
    private String orderId;
    /**
     * 京东平台订单号
     */
    @JsonProperty("jdOrderId")
    private String jdOrderId;
    /**
     * The explicit key keeps the JSON name exactly pOrder instead of leaving it to the name
     * Jackson would derive from the Lombok getter getPOrder.
     */
    @JsonProperty("pOrder")
    private Long pOrder;
    private Integer paymentType;
    private Integer orderType;

    /**
     * One entry of the sku list: price, taxPrice and nakedPrice are separate BigDecimal amounts,
     * tax is an Integer, and skuId is a String.
     */
    @Data
    public static class Sku {
        /**
         * 商品分类
         */
        @JsonProperty("category")
        private Long category;
        /**
         * 商品数量
         */
        @JsonProperty("num")
        private Integer num;

        /**
         * 商品价格
         */
        @JsonProperty("price")
        private BigDecimal price;
        /**
         * 税率
         */
        @JsonProperty("tax")
        private Integer tax;
        @JsonProperty("oid")
        private Integer oid;
        /**
         * 商品名称
         */
        @JsonProperty("name")
        private String name;
        @JsonProperty("taxPrice")
        private BigDecimal taxPrice;
        @JsonProperty("skuId")
        private String skuId;
        @JsonProperty("nakedPrice")
        private BigDecimal nakedPrice;
        /**
         * 商品类型
         */
        @JsonProperty("type")
        private Integer type;
    }
}
