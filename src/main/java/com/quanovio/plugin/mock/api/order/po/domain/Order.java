/*
 * Stored order row holding status codes, a delivery address split into province, city, county and
 * town, the invoice choice and the creation time. OrderItem rows carry the same orderId.
 */
package com.quanovio.plugin.mock.api.order.po.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String hsn;

    /**
     * Pins the JSON key to pOrder, matching JdOrderReqBO, instead of the key Jackson would take
     * from getPOrder.
     */
    @JsonProperty("pOrder")
    private String pOrder;

    private Integer submitState;

    private Integer status;

    private Integer type;

    private Integer orderType;

    private Integer deleteStatus;

    private String thirdOrder;

    private BigDecimal doOrderPriceMode;

    private String city;

    private String province;

    private String county;

    private String town;

    private String name;

    private String mobile;

    private String email;

    private String address;

    private Integer invoiceType;

    private String invoiceTitle;

    private Date createTime;
}
