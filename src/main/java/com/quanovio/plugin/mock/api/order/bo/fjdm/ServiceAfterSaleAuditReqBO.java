/*
 * Audit request for an after-sales service order, built on BaseEntity.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

@Data
public class ServiceAfterSaleAuditReqBO extends BaseEntity {

    /**
     * 售后单编号(售后服务编号)
     */
    @JsonProperty("serviceId")
    private String serviceId;
    /**
     * 审核结果
     */
    private Integer audit;


}
