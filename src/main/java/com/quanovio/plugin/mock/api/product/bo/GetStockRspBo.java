/*
 * Stock response for one sku in one area: the area id and description, a numeric stock state with
 * its description, and the remaining quantity.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetStockRspBo implements Serializable {

    public void setAreaId(String areaId){this.areaId=areaId;}
    public String getAreaId(){return this.areaId;}

    /**
     * stockStateId and remainNum are primitive ints, so they default to 0 and are never null.
     */
    public void setStockStateId(int stockStateId){this.stockStateId=stockStateId;}
    public int getStockStateId(){return this.stockStateId;}
    /**
     * An unset remainNum reads as 0, which cannot be told apart from a real count of zero.
     */
    public void setRemainNum(int remainNum){this.remainNum=remainNum;}
    public int getRemainNum(){return this.remainNum;}


    private static final long serialVersionUID = 1L;

    /**
     * 区域
     */
    private String areaId;

    public void setDesc(String desc){this.desc=desc;}
    public String getDesc(){return this.desc;}

    /**
     * 区域描述
     */
    private String desc;

    public void setSkuId(String skuId){this.skuId=skuId;}
    public String getSkuId(){return this.skuId;}

    /**
     * 商品ID
     */
    private String skuId;

    /**
     * stockStateDesc is set on its own and is not derived from stockStateId, so the two can
     * disagree.
     */
    public void setStockStateDesc(String stockStateDesc){this.stockStateDesc=stockStateDesc;}
    public String getStockStateDesc(){return this.stockStateDesc;}

    /**
     * 库存状态：0则有货；33或40则可下单，其他不可下单，具体解释参照库存状态编码表
     */
    private int stockStateId;

    /**
     * 无货,有货 40 可配货 39
     */
    private String stockStateDesc;

    /**
     * 剩余库存量
     */
    private int remainNum;
}
