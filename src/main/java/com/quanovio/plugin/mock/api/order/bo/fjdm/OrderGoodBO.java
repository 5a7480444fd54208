/*
 * Serializable goods entry: id and name strings plus a price kept as an exact BigDecimal.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class OrderGoodBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goodsId;

    private String goodsName;

    private BigDecimal goodsPrice;
}
