/*
 * Serializable record of one SKU attribute value with its display order.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductAttributePo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**商品SKU编码*/
    private Long skuId;
    private Long attrCode;
    private String attrName;
    private String attrValue;
    /**展示排序*/
    private Integer attrSeq;
    /**
     * Group code, name and sequence place the attribute in an ordered display group.
     */
    private Long attrGroupCode;
    private String attrGroupName;
    /**分组展示排序*/
    private Integer attrGroupSeq;
}
