/*
 * Serializable holder for one SKU's stock state in one area, plus a remaining count, with
 * accessors generated by Lombok.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductStockPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long skuId;

    private String areaId;

    private String desc;

    private Integer stockStateId;

    private String stockStateDesc;

    private Integer remainNum;

}
