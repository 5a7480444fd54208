/*
 * Serializable page result pairing the total page count with SKU ids, with accessors, equals and
 * toString generated by @Data.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class GetSkuByPageFjdmRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 总页数
     */
    private int pageCount;

    /**
     * skuId列表
     */
    private List<String> skuIds;

}
