/*
 * One product row for import: an external sku id, the detail, the sell price and an image, all as
 * Strings.
 */
package com.quanovio.plugin.mock.api.product.bo;

import lombok.Data;

/**
 * Because the fields are named getDetail and getSellPrice, Lombok generates getGetDetail and
 * getGetSellPrice.
 */
@Data
public class ImportProductBo {
    /**
     * 商品id
     */
    private String extSkuId;

    /**
     * 商品详情
     */
    private String getDetail;

    /**
     * 商品售价
     */
    private String getSellPrice;

    /**
     * 商品图片
     */
    private String skuImage;
}
