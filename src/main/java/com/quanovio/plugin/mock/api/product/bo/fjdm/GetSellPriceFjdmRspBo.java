/*
 * Serializable price response for one SKU, holding price, ecPrice and a list of LadderPriceBo
 * entries, with Lombok-generated accessors and toString.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetSellPriceFjdmRspBo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String skuId;
    private double price;
    private double ecPrice;
    private List<LadderPriceBo> ladderPrice;
}
