/*
 * Plain serializable bean for one after-sale return application, tying an order and its package to
 * a service number, progress step and review outcome; Lombok @Data supplies accessors.
 */
package com.quanovio.plugin.mock.api.order.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class OrderReturnApply implements Serializable {

    private static final long serialVersionUID = -22689184799576643L;

    private Integer id;
    private String orderId;
    private String packageId; //原始订单中的packId
    private Integer serviceType; //服务类型
    private String questionDesc; //问题描述
    private String questionPic;  //问题图片
    private String isHasPackage; //是否有包装
    private Integer packageDesc;  //包装描述
    private String isNeedDetectionReport;
    private String serviceId; // 服务单号
    private Integer isDel; //是否有效
    private Date applyTime; //申请时间
    private Integer serviceStep; //服务步骤
    private String serviceStepName; //服务步骤名称
    private String approveNotes; //审核备注
    private String approvedResult; //审核结果
    private String approvedResultName; //审核结果名称
    /**
     * Like the service step, the process result keeps a numeric code beside its display name;
     * nothing here keeps the pair in sync.
     */
    private Integer processResult;
    private String processResultName;
    private Integer isHasInvoice;

}
