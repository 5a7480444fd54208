/*
 * Serializable record placing a SKU, by id and name, on a pool page given by page number and name.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductSkuPoolPo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String pageNum;
    private Long skuId;
    private String skuName;
    private String pageName;
}
