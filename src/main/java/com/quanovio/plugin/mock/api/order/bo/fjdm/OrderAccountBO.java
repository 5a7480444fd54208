/*
 * Lombok @Data carrier for one order: its id, its BigDecimal price and the goods it contains.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单BO
 */

@Data
public class OrderAccountBO {

    private String orderId;
    
    private BigDecimal orderPrice;

    private List<OrderGoodBO> goods;
}
