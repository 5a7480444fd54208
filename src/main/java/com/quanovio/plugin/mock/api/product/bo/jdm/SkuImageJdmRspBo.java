/*
 * Image record for one SKU: a path plus several int fields, with Lombok-generated accessors.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;

/**
 * 根据skuId获取商品图片列表
 *
 */
@Data
public class SkuImageJdmRspBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long skuId;
    private String path;
    /**
     * These primitive ints read as 0 when unset, unlike the nullable Long skuId.
     */
    private int yn;
    private int isPrimary;
    private int orderSort;
    private int type;
}
