/*
 * Carries the whole query as one string field instead of typed fields. The nested param class
 * gives the shape that string must take: an order id with a list of ware ids.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 查询商品售后属性
 */
@Data
public class GetGoodsAttributesReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the JSON text of GetGoodsAttributesReqParam */
    private String param;

    @Data
    public static class GetGoodsAttributesReqParam implements Serializable {

        private static final long serialVersionUID = 1L;

        private String orderId;

        private List<String> wareIds;
    }
}
