/*
 * One package of an order with its delivery data. Every field except id is a String, including
 * deliveryTime and type. Setters chain.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Ship implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String packageId;

    private String deliveryTime;

    private String deliveryCode;

    private String deliveryName;

    private String type;

    private String markId;
}
