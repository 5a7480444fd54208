/*
 * Order request that inherits hsn and paging from BaseEntity and adds order ids, sku lines as
 * OrderItemBO, receiver and region fields, invoice settings and a BigDecimal doOrderPriceMode.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FjdOrderReqBO extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;

    private String thirdOrder;

    private List<OrderItemBO> sku;

    /**
     * JsonProperty pins the JSON name to pOrder; otherwise Jackson would derive porder from the
     * getPOrder accessor that Lombok generates.
     */
    @JsonProperty("pOrder")
    private String pOrder;

    private Integer submitState;

    private String province;

    private String city;

    private String county;

    private String town;

    private String name;

    private String mobile;

    private String email;

    private String address;

    private Integer invoiceType;

    private String invoiceTitle;

    private BigDecimal doOrderPriceMode;
}
