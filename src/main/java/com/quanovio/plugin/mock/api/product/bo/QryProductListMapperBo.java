/*
 * Holds one product-query row for an SPU, with its SKU ids and its SKU names each stored as a
 * single String.
 */
package com.quanovio.plugin.mock.api.product.bo;

import lombok.Data;

import java.io.Serializable;

/**
*商品查询相关数据
*/
@Data
public class QryProductListMapperBo implements Serializable{
    private static final long serialVersionUID = 1L;


    private Long spuId;

    private String spuName;
    private String skuIdList;
    /**
    *sku名称列表
    */
    private String skuNameList;


}
