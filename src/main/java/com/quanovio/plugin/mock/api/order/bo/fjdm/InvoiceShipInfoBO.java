/*
 * Lombok @Data carrier for one invoice shipment: its ids, carrier, post time, state and the
 * tracking entries received for it.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import lombok.Data;

import java.util.List;

/**
 * 发票物流信息bo
 *
 */
@Data
public class InvoiceShipInfoBO {

    private Long ivcPostId;
    private String postId;
    private String deliveryId;
    private String postCompany;
    private String postTime;
    private String state;
    private List<OrderTrack> orderTrack;
}
