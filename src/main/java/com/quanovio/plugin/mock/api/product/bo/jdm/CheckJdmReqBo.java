/*
 * Carries the inputs of a product sellability check as two plain strings, with accessors generated
 * by Lombok.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

@Data
public class CheckJdmReqBo extends BaseEntity implements Serializable {
    /**
     * Fixed version id keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品skuid，第一个必须为主商品sku
     */
    private String skuIds;

    /**
     * 查询参数：1，removedSkuState(是否显示删除服务) 0/1(0代表显示)
     */
    private String queryExts;
}
