/*
 * Groups an order into three nested Serializable sections plus a list of OrderItem; the outer
 * class and each section get Lombok accessors and value equality.
 */
package com.quanovio.plugin.mock.api.order.bo;

import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 订单详情: the order, its invoice and consignee sections and its items
 */
@Data
public class OrderDetailsBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private OrderDetail orderDetail;

    private InvoiceInfo invoiceInfo;

    private IonsigneeInfo ionsigneeInfo;

    private List<OrderItem> orderItemList;

    /**
     * Header of the order: ids, hsn, Integer status and type codes, the creation Date, and
     * doOrderPriceMode, which is a BigDecimal rather than an Integer code.
     */
    @Data
    public static class OrderDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        private String orderId;

        private String thirdOrder;

        private String hsn;

        private Integer status;

        private Integer submitState;

        private Integer orderType;

        private BigDecimal doOrderPriceMode;

        private Date createTime;
    }

    /**
     * Invoice section holding an Integer invoice type and a title string.
     */
    @Data
    public static class InvoiceInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer invoiceType;

        private String invoiceTitle;
    }

    /**
     * Contact and address section, with the region split into province, city, county and town
     * strings.
     */
    @Data
    public static class IonsigneeInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        private String mobile;

        private String email;

        private String address;

        private String province;

        private String city;

        private String county;

        private String town;
    }
}
