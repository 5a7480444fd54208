/*
 * Serializable record pairing a SKU's price with a mock price, both held as nullable Double
 * values.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductPricePo implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long skuId;
    /**商品价格*/
    private Double price;
    /**模拟价格*/
    private Double mockPrice;
}
