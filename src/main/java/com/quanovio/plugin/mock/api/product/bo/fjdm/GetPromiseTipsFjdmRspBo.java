/*
 * Pairs tip text with an estimated arrival. Lombok supplies the accessors, and unlike the request
 * objects it does not extend BaseEntity.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

import java.io.Serializable;

/**
 * 商品详情页获取自提信息
 */
@Data
public class GetPromiseTipsFjdmRspBo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 提示信息
     */
    private String tips;
    /**
     * 预计送达时间
     */
    private String eta;
}
