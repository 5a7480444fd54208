/*
 * Lombok @Data request adding purchase number, order id list, operation type and invoice id to the
 * fields inherited from BaseEntity.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.util.List;

@Data
public class OrderAccountReqBO extends BaseEntity {
    /**
     * 采购单号
     */
    private String purchaseNo;
    /** 订单集合
     */
    private List<String> orderIdList;
    /**
     * 操作类型
     */
    private String operType;
    /**
     * 发票id
     */
    private String billId;
    /**
     * Single order id, kept beside orderIdList.
     */
    private String orderId;

}
