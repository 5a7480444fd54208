/*
 * Holds an order query result: the order id, freight, and the order amount with and without tax,
 * as BigDecimal.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class QryOrderRspBo {
    /**
     * jd 单号
     */
    private Long jdOrderId;
    /**
     * 运费
     */
    private BigDecimal freight;
    /**
     * 订单金额(含税)
     */
    private BigDecimal orderPrice;
    /**
     * 订单金额(未税)
     */
    private BigDecimal orderNakedPrice;

    private BigDecimal d111;
}
