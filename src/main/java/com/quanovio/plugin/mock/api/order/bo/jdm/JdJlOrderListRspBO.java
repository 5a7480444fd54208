/*
 * Nests data on three levels: the order row at the top, ExtInfo holding a list of PayDetail
 * entries, and SkuItem entries for the goods. Money and counts use BigDecimal, so amounts and even
 * quantities such as num can hold fractions without rounding.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 福利订单列表的一行: the activity order with its pay details and items
 */
@Data
public class JdJlOrderListRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long jdOrderId;

    private String orderId;

    private Integer orderState;

    private Integer orderType;

    private Date createTime;

    private String receiverName;

    private String receiverMobile;

    private String receiverAddress;

    private String remark;

    private BigDecimal orderPrice;

    private BigDecimal freight;

    private String uid;

    /**
     * Nothing here sets a default, so this may be null; read payDetails only after a null check.
     */
    private ExtInfo extInfo;

    /**
     * Also unset by default, so an order with no items may carry null rather than an empty list.
     */
    private List<SkuItem> skuList;

    @Data
    public static class ExtInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<PayDetail> payDetails;

        @Data
        public static class PayDetail implements Serializable {

            private static final long serialVersionUID = 1L;

            /**
             * flag and paymentType are Integer codes, and this class does not restrict their
             * values.
             */
            private Integer flag;

            private Integer paymentType;

            private BigDecimal payMoney;
        }
    }

    @Data
    public static class SkuItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String skuId;

        private String name;

        private String imgUrl;

        private BigDecimal num;

        private BigDecimal price;

        /**
         * The rate appears in two forms, BigDecimal moneyBpRateDecimal and Integer moneyBpRate,
         * and nothing in this class keeps the two consistent.
         */
        private BigDecimal moneyBpRateDecimal;

        private Integer moneyBpRate;
    }
}
