/*
 * Stock query request bean that extends BaseEntity and adds two String fields, area and skuNums,
 * with Lombok-generated accessors.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

/**
 * 查询京东商品库存
 *
 */
@Data
public class GetStockJdmReqBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String area;
    private String skuNums;

}
