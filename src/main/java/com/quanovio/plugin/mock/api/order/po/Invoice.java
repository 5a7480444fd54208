/*
 * Invoice record with its amounts as BigDecimal and the tax rate kept as a String. It holds two
 * lists of InvoiceInventory, skuDetails and sku_entity. The snake_case name passes through
 * Lombok's getSku_entity, so the JSON key stays sku_entity.
 */
package com.quanovio.plugin.mock.api.order.po;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
public class Invoice implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name is all lowercase, so the JSON key is invoiceid, not invoiceId.
     */
    private String invoiceid;

    private Integer invoiceType;

    private Integer state;

    private Date invoiceDate;

    private String invoiceTaxRate;

    private String title;

    private String enterpriseTaxpayer;

    private String address;

    private String tel;

    private String bank;

    private String account;

    private String markId;

    private String fileUrl;

    private String invoiceCode;

    private BigDecimal invoiceAmount;

    private BigDecimal invoiceNakedAmount;

    private BigDecimal invoiceTaxAmount;

    private List<InvoiceInventory> skuDetails;

    private List<InvoiceInventory> sku_entity;
}
