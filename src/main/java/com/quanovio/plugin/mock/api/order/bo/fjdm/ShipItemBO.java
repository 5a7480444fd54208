/*
 * One ShipBO line: a SKU id, its count as a Long, and the order id.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class ShipItemBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skuId;

    private Long num;

    private String orderId;
}
