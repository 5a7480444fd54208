/*
 * Order line item: a Long sku id and quantity, prices as BigDecimal, product and spu descriptive
 * fields, tax id and name, and the owning order id.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class OrderItemBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long skuId;

    private Long num;

    private BigDecimal price;

    private String name;

    private String skuPic;

    private Integer type;

    private Integer oid;

    private Long category;

    private Long categoryId;

    private Long spuId;

    private String spuName;

    private String spuPic;

    private String spuBrand;

    private String taxId;

    private String taxName;

    private String unit;

    /**
     * tax is an Integer, while nakedPrice and taxPrice below are BigDecimal amounts.
     */
    private Integer tax;

    private BigDecimal nakedPrice;

    private BigDecimal taxPrice;

    private String orderId;

    private String logisticsType;
}
