/*
 * Response bean for a SKU's sell price. It holds a nullable Long skuId, a priceDesc string and six
 * BigDecimal amounts. Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 获取售卖价格
 *
 */
@Data
public class GetSellPriceJdmRspBo implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long skuId;
    private BigDecimal jdPrice;
    private BigDecimal price;
    private String priceDesc;
    private BigDecimal marketPrice;
    private BigDecimal tax;
    private BigDecimal taxPrice;
    private BigDecimal nakedPrice;
}
