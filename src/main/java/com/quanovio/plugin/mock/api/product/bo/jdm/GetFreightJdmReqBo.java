/*
 * Freight calculation request: a SKU, a four-level delivery address given as integer region codes,
 * a payment type code and query flags; int fields default to 0 when unset.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

/**
 * 京东联盟商品运费计算请求体
 */
@Data
public class GetFreightJdmReqBo extends BaseEntity implements Serializable {
    /**
     * Keep fixed so serialized requests stay readable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品sku
     */
    private String sku;
    /**
     * 一级地址
     */
    private int province;
    /**
     * 二级地址
     */
    private int city;
    /**
     * 三级地址
     */
    private int county;
    /**
     * 四级地址
     */
    private int town;
    /**
     * 支付方式：1货到付款 2邮局汇款 3自提4在线支付（余额支付）5公司转账6银行转账7在线支付（网银支付）
     */
    private int paymentType;
    /**
     * 查询参数：1
     */
    private String queryExts;
}
