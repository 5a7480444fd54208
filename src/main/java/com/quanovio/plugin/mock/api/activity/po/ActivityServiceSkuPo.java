/*
 * Serializable sku line of a service: ids, sku name, an Integer return count, and price and
 * ecPrice as exact BigDecimal amounts.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class ActivityServiceSkuPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String serviceId;

    private String skuId;

    private String skuName;

    private Integer returnNum;

    private BigDecimal price;

    private BigDecimal ecPrice;
}
