/*
 * Lombok @Data description of one package within an order, holding the delivery code, name and
 * time plus the items carried in it.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import lombok.Data;

import java.util.List;

@Data
public class PackageRspBO {

    /**
     * 分包ID
     */
    private String packageId;
    /**
     * 订单ID
     */
    private String orderId;
    /**
     * 物流编号
     */
    private String deliveryCode;
    /**
     * 物流名称
     */
    private String deliveryName;
    /**
     * 物流时间
     */
    private String deliveryTime;
    /**
     * 可包裹商品集合
     */
    private List<DeliveryItemsBO> deliveryItems;

}
