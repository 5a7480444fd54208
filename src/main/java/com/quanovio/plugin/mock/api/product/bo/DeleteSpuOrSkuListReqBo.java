/*
 * Request to delete a spu or some of its skus, carrying the spu id and an optional sku id list,
 * plus the fields inherited from BaseEntity.
 */
package com.quanovio.plugin.mock.api.product.bo;

import com.quanovio.plugin.mock.api.BaseEntity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class DeleteSpuOrSkuListReqBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * service_id
     */
    private String spuId;

    /**
     * 要删除的skuids集合：如果不传时，把spu下的所有sku全部删除
     */
    private List<String> skuIdList;
}
