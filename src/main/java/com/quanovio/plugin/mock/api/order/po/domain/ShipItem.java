/*
 * Count of one SKU inside one package of an order, with two Integer status fields: status and
 * isStatusNull.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import lombok.Data;

@Data
public class ShipItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String packageId;

    private String skuId;

    private Long num;

    private Integer status;

    private Integer isStatusNull;
}
