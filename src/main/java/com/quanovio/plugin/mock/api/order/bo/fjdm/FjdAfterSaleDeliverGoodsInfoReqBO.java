/*
 * Request body for redelivering goods under an after-sale service order; every field is held as a
 * string.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

/**
 * @Description: 商品再次配送
 */
@Data
public class FjdAfterSaleDeliverGoodsInfoReqBO extends BaseEntity {
    //明细服务单id
    private String afsServiceId;
    //运费
    private String freightMoney;
    //快递公司
    private String expressCompany;
    //发货日期
    private String deliverDate;
    //运单号
    private String trackingCode;

    /**
     * Lombok derives getParam and setParam from this capitalised name.
     */
    private String Param;
}
