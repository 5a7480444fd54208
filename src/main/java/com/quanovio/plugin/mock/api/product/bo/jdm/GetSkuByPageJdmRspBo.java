/*
 * Page response holding a list of SKU ids and a Long offset, with accessors generated by Lombok.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询skuId
 *
 */
@Data
public class GetSkuByPageJdmRspBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Long> skus;
    private Long offset;
}
