/*
 * Plain holder for one SKU's naming, unit, ordering and detail-page fields plus its AttributeBo
 * parameter list; unlike the response classes beside it, it neither extends BaseEntity nor is
 * Serializable.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

import java.util.List;

/**
 * Unset int fields such as type, state, moq and deliveryTime read as 0, and unset String or list
 * fields read as null; the conversion rate is held as two ints, so a rate of 1.5 would be molecule
 * 3 and denominator 2.
 */
@Data
public class SkuInfoBo {

    /**
     * 商品sku
     */
    private String sku ;
    /**
     * 图片
     */
    private String imagePath ;
    /**
     * 商品名称
     */
    private String name ;
    /**
     * 销售单位
     */
    private String saleUnit ;
    /**
     * 商品类型
     */
    private int type ;
    /**
     * 结算单位
     */
    private String settleUnit;
    /**
     * 结算汇率
     */
    private String settleRate;
    /**
     * 换算率分子
     */
    private int molecule;
    /**
     * 换算率分母
     */
    private int denominator;
    /**
     * upc
     */
    private String upc;
    /**
     * 预计到货时间
     */
    private int deliveryTime;
    /**
     * sku状态
     */
    private int state;
    /**
     * 重量
     */
    private String weight;
    /**
     * 商品描述
     */
    private String introduction;
    /**
     * 最小起订量
     */
    private int moq;
    /**
     * 最小购买量
     */
    private int mincrement;
    /**
     * 主供应商sku
     */
    private String mfgSku;
    /**
     * 规格参数
     */
    private String spec;
    /**
     * 型号
     */
    private String model;
    /**
     * 商品pc详情页面路径(函数名)
     */
    private String jdSkuUrl;
    /**
     * jdSku
     */
    private String jdSku;
    /**
     * 商品保修信息
     */
    private String wserve;
    /**
     * 商品详情本地URL
     */
    private String jdPcUrl;
    /**
     * jdSkuId
     */
    private String jdSkuId;
    /**
     * 询价编号
     */
    private String inquiryCode;
    /**
     * 商品参数列表
     */
    private List<AttributeBo> param;
}
