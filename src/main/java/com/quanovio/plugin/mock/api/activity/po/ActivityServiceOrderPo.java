/*
 * Mutable data holder for one service record tied to an order and an external activity, carrying
 * stage, processing-result, price, score and timing fields, with no logic of its own.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; all fields
 * are object types, so any may be null, and applyTime is held as text while createTime and
 * updateTime are Date values.
 */
@Data
public class ActivityServiceOrderPo {
    /** 服务编码 */
    private String serviceId;

    /** 服务期望 */
    private Integer customerExpect;

    /** 申请时间 */
    private String applyTime;

    /** 订单编码 */
    private String orderId;

    /** 活动编号 */
    private String extActivityId;

    /** 服务费用 */
    private BigDecimal servicePrice;

    /** 服务处理人姓名 */
    private String createUserName;

    /** 是否需要检测报告 */
    private Integer isNeedDetectionReport;

    /** 处理结果名称 */
    private String procResultName;

    /** 服务阶段 */
    private Integer serviceStep;

    /** 服务步骤的名称 流转阶段 */
    private String serviceStepName;

    /** 处理结果 */
    private Integer processResult;

    /** 服务类型 */
    private String serviceType;

    /** 处理结果名称 */
    private String processResultName;

    /** createTime */
    private Date createTime;

    /** updateTime */
    private Date updateTime;

    /** 符合度覆盖率 */
    private BigDecimal serviceScore;
}
