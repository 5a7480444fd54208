/*
 * Customer contact fields keyed by a Long id and linked to other rows through the String
 * serviceId, as OrderDetail rows are.
 */
package com.quanovio.plugin.mock.api.order.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class OrderCustomer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String serviceId;

    private String customerName;

    private String customerContactName;

    private String customerTel;

    private String customerMobilePhone;

    private String customerEmail;

    private String customerPostcode;
}
