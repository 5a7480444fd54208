/*
 * Serializable stock request carrying an area and a list of SkuNum id-and-quantity pairs.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = false)
public class GetStockFjdmReqBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String area;
    private List<SkuNum> skuNums;
}
