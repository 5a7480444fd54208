/*
 * Per-sku shipping counts of an order: the total, shipped and waiting quantities as nullable Long
 * values.
 */
package com.quanovio.plugin.mock.api.order.bo;

import java.io.Serializable;
import lombok.Data;

@Data
public class OrderShipItemInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;

    private String skuId;

    private Long num;

    private Long shippedNum;

    private Long waitShipmentsNum;
}
