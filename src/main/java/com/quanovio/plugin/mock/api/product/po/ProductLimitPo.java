/*
 * Serializable record of a SKU's sale, region, stock and after-sale limits.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProductLimitPo implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long skuId;
    /**销售状态*/
    private Integer isSale;
    /**是否区域限制 0 否，1是 ，2-只能选择剔除区域*/
    private Integer isAreaLimit;
    /**不限制城市的编码*/
    private String notLimitCity;
    /**库存状态*/
    private Integer stockState;
    /**可用库存*/
    private Integer stockNum;
    /**售后类型*/
    private String afterType;
    /**售后受理人*/
    private String afterTake;
}
