/*
 * Holds the request parameters for product queries: a single skuId, a list of skuIds, a page
 * number kept as a String, a name, and a batch flag.
 */
package com.quanovio.plugin.mock.api.product.bo;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ProductManageReqBo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long skuId;
    private String pageNum;
    private String name;
    private List<Long> skuIds;
    /**
     * 是否开启批量入参，默认是false
     */
    private Boolean isOpenBatchIn=false;
}
