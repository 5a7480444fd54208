/*
 * Holds the product query response for one SPU; unlike QryProductListMapperBo, the SPU id is a
 * String and the SKU ids and names are lists.
 */
package com.quanovio.plugin.mock.api.product.bo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
*商品查询相关数据
*/
@Data
public class QryProductListRspBo implements Serializable{
    private static final long serialVersionUID = 1L;


    private String spuId;

    private String spuName;

    private List<String> skuIdList;
    /**
    *sku名称列表
    */
    private List<String> skuNameList;


}
