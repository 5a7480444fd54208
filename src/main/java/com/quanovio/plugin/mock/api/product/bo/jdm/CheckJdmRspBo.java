package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;

/**
 * 京东联盟商品可售状态
 */
@Data
public class CheckJdmRspBo implements Serializable {
    /**
     * Unset int flags stay 0, which reads as off-shelf, out of stock or unsupported, so a missing
     * value looks like an explicit 0.
     */
    private static final long serialVersionUID = 1L;
    /**
     * sku id
     */
    private Long skuId;
    /**
     * sku名称
     */
    private String name;
    /**
     * 商品销售状态1--上架，0--下架
     */
    private int saleState;
    /**
     * 商品的可售状态：0-无货， 1-有货
     */
    private int isCanCAT;
    /**
     * 商品是否支持七天无理由退货： 0-不支持 ，1-支持
     */
    private int noReasonToReturn;
    /**
     * 商品是否拥有阶梯价格，即多件优惠： 0-无 ，1-有
     */
    private int thwa;
    /**
     * 商品是否支持 7 日以上可退货：0-不支持 ，1-支持
     */
    private int is7ToReturn;
}
