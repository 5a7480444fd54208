/*
 * One SKU line with its Integer count, grouped with other lines under a shared serviceId.
 */
package com.quanovio.plugin.mock.api.order.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class OrderDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String serviceId;

    private String skuId;

    private Integer skuNum;
}
