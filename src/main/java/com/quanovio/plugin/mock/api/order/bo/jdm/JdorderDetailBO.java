/*
 * A plain Lombok holder for order and settlement values; BigDecimal keeps amounts exact, without
 * binary rounding.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class JdorderDetailBO {
    private String billNo;
    private String orderNo;
    private BigDecimal orderAmount;
    private String customerName;
    private String settleDate;
    private String settleStatus;
    private BigDecimal sumRefundAmount;
}
