/*
 * Pairs a SKU id with an int quantity; num defaults to 0.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

@Data
public class SkuNum {

    private String skuId;
    private int num;
}
