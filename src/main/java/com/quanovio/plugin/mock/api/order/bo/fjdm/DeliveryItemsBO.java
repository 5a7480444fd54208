/*
 * Serializable item of a package: id, order and package ids, sku id, a Long quantity and an
 * Integer status.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class DeliveryItemsBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String packageId;

    private String skuId;

    private Long num;

    private Integer status;
}
