/*
 * Serializable holder keyed by SKU id, with an average score and three exact BigDecimal rates, and
 * Lombok-generated accessors.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProductSummaryPo implements Serializable {

    private Long skuId;

    private Long averageScore;

    private BigDecimal generalRate;

    private BigDecimal goodRate;

    private BigDecimal poorRate;

}
