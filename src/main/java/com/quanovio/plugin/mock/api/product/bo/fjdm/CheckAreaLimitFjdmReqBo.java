/*
 * Carries SKU ids and a four-level address for a delivery check. Lombok generates the accessors.
 * Equality ignores inherited BaseEntity fields. The address levels are primitive ints, so an unset
 * level reads as 0.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车/立即购买中第三方商品是否可配送及无法配送原因
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CheckAreaLimitFjdmReqBo extends BaseEntity implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品Id
     */
    private List<String> skuIds;
    /**
     * 一级地址 (必须)
     */
    private int province;
    /**
     * 二级地址 (必须)
     */
    private int city;
    /**
     * 三级地址 (必须)
     */
    private int country;
    /**
     * 四级地址
     */
    private int town;
}
