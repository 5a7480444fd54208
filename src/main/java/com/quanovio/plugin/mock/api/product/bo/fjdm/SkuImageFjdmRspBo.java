/*
 * Serializable response that links a sku and spu string to a list of ProductImagePo image records.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.product.po.ProductImagePo;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = false)
public class SkuImageFjdmRspBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sku;

    private String spu;

    private List<ProductImagePo> skuPic;
}
