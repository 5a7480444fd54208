/*
 * Serializable record of a gift sku under an order: id, order id, sku id and name, and an Integer
 * count.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class ActivityGifSkuPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String skuId;

    private String skuName;

    private Integer gifSkuNum;
}
