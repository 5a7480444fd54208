/*
 * One line of an order, matched to it by orderId. It holds SKU and SPU details, tax data, and
 * prices as BigDecimal in three forms: price, nakedPrice and taxPrice. The count is a Long num and
 * tax is an Integer.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class OrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String skuId;

    private Long num;

    private BigDecimal price;

    private String name;

    private Long categoryId;

    private String skuPic;

    private Integer type;

    private Integer oid;

    private Long category;

    private Long spuId;

    private String spuName;

    private String spuPic;

    private String spuBrand;

    private String taxId;

    private String taxName;

    private String unit;

    private Integer tax;

    private BigDecimal nakedPrice;

    private BigDecimal taxPrice;

    private String logisticsType;
}
