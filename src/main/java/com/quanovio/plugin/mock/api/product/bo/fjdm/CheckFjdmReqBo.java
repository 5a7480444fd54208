/*
 * Request holding only a list of SKU ids. Lombok builds the accessors, and equals/hashCode skip
 * BaseEntity state.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * 批量校验请求对象
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CheckFjdmReqBo extends BaseEntity implements Serializable {

    /**
     * Kept constant so that serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品Id
     */
    private List<String> skuIds;
}
