/*
 * Holds product detail data without price: descriptive text, brand, category path, an AttributeBo
 * list and SKU combinations. Lombok generates getters, setters and toString. Equals and hashCode
 * compare only the fields declared here, not those from BaseEntity. isReturn and tax are primitive
 * ints, so an unset value reads as 0, while isFactoryShip is an Integer and can be null.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * 商品描述中标题、介绍、参数、上下架状态、包装清单等，无价格
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetDetailFjdmRspBo extends BaseEntity implements Serializable {
    /**
     * Changing this constant breaks deserialization of instances serialized before the change.
     */
    private static final long serialVersionUID = 1L;
    /**
     * spu
     */
    private String spu;
    /**
     * 封面图片
     */
    private String imagePath;
    /**
     * 品牌名称
     */
    private String brandName;
    /**
     * 品牌logo图片url地址
     */
    private String brandPic;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 商品产地
     */
    private String productArea;
    /**
     * 商品类别名称集，用于面包导航
     */
    private List<String> category;
    /**
     * 是否支持退货
     */
    private int isReturn;
    /**
     * 商品简介
     */
    private String introduction;
    /**
     * 勾兑描述
     */
    private String wareQD;
    /**
     * 包装清单
     */
    private String wareNum;
    /**
     * 参数集
     */
    private List<AttributeBo> param;
    /**
     * 分组集
     */
    private String group;
    /**
     * 税率
     */
    private int tax;
    /**
     * 税编码
     */
    private String taxCode;
    /**
     * 0 生产地 1 采购地 为空默认采购地
     */
    private Integer isFactoryShip;
    /**
     * 组合属性
     */
    private List<SkuInfoBo> skuGroup;
    /**
     * 商品售后
     */
    private String wserve;
    /**
     * 京东官方售卖地址
     */
    private String jdPcUrl;
    /**
     * 京东sku
     */
    private String jdSkuId;
    /**
     * 询价单id
     */
    private String inquiryCode;
}
