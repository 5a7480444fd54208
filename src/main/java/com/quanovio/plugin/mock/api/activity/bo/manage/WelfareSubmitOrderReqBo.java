/*
 * Order submission holder: activity and user ids, hsn, pay type and remark, the receiver's contact
 * and region fields, and two lists of nested line items. It does not extend WelfareBaseReqBo, so
 * equality covers only its own fields.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 福利订单提交
 */
@Data
public class WelfareSubmitOrderReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extActivityId;

    private String userId;

    private String hsn;

    private Integer payType;

    private String remark;

    private String receiverName;

    private String receiverMobile;

    private String receiverPhone;

    private String receiverEmail;

    private String receiverAddress;

    private String provinceName;

    private String cityName;

    private String countyName;

    private String townName;

    private List<OrderSkuItem> skuList;

    private List<GifSkuItem> gifSkuList;

    /**
     * One ordered line: quantity, tax rate and both prices are BigDecimal, so fractional
     * quantities and exact money values are kept.
     */
    @Data
    public static class OrderSkuItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String skuId;

        private String skuCode;

        private String skuName;

        private Integer skuType;

        private BigDecimal num;

        private String spec;

        private String model;

        private BigDecimal taxRate;

        private String taxCode;

        private String skuPicUrl;

        private BigDecimal price;

        private BigDecimal ecPrice;
    }

    /**
     * Gift line whose quantity is an Integer count, unlike the BigDecimal num of OrderSkuItem.
     */
    @Data
    public static class GifSkuItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String skuId;

        private String skuName;

        private Integer gifSkuNum;
    }
}
