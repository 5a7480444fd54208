/*
 * Bundles everything known about one SKU into a single serializable object: its own record, its
 * SPU, its current price, its ladder prices, its images and its attributes. Lombok @Data supplies
 * the accessors.
 */
package com.quanovio.plugin.mock.api.product.bo;

import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.product.po.ProductAttributePo;
import com.quanovio.plugin.mock.api.product.po.ProductImagePo;
import com.quanovio.plugin.mock.api.product.po.ProductLadderPricePo;
import com.quanovio.plugin.mock.api.product.po.ProductPricePo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 查询电商商品信息,包含skuID sku信息 spu信息 价格 阶梯价 商品图片 属性值
 *
 */

@Data
public class ProductManageInfoBo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * The equals and hashCode that Lombok generates compare only the fields declared here, from
     * skuId down, and not those inherited from BaseEntity.
     */
    private Long skuId;

    private ProductSkuPo skuInfo;

    private ProductSpuPo spuInfo;

    private ProductPricePo skuPrice;

    private List<ProductLadderPricePo> skuLadderPrice;


    private List<ProductImagePo> skuPic;


    private List<ProductAttributePo> skuAttr;


}
