/*
 * Price query request; sku may hold several product ids separated by commas, passed as one string
 * without parsing here.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

/**
 * 查询商品京东价请求参数
 */
@Data
public class GetSellPriceJdmReqBo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 商品ID，多个以逗号分隔
     */
    private String sku;

    /**
     * 查询参数：1
     */
    private String queryExts;
}
