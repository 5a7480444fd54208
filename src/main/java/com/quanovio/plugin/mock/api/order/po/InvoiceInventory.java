/*
 * Plain serializable bean for one invoice line: order references, SKU, tax classification,
 * quantity and money fields, with Lombok @Data generating accessors, equals, hashCode and
 * toString.
 */
package com.quanovio.plugin.mock.api.order.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class InvoiceInventory implements Serializable {

    private static final long serialVersionUID = -30743375049481003L;

    private String eorderId;
    private Integer purchaseId;
    private String supplierOrder;
    private String skuId;
    private String skuName;
    private String taxName;
    private Integer taxId;
    /**
     * These three money fields are stored independently; nothing here derives one from another,
     * rounds them or checks that they agree.
     */
    private BigDecimal amount;
    private BigDecimal amountUnTax;
    private BigDecimal taxAmount;
    private String tax;
    private String unit;
    private Integer num;
    private String settleUnit;
    private String invoiceId;
    private Integer id;
    private String jdOrderId;
    private BigDecimal taxRate;
    private BigDecimal price;

}
