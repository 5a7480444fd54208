/*
 * Holds one activity record as a mutable bean; Lombok @Data generates getters, setters, equals,
 * hashCode and toString from every field declared below.
 */
package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class ActivityPo {

    private String activityCode;
    private String activityName;
    /**
     * These codes are boxed Integers, so each may be null when unset, and no allowed values are
     * defined here.
     */
    private Integer payType;
    private Integer activityState;
    private Integer generalMethod;
    private String generalTitle;
    private String generalTaxId;
    private Integer generalContent;
    private String invoicePhone;
    private String invoiceEmail;
    private String activityLabelCode;
    private String activityLabelValue;
    private Date startDate;
    private Date endDate;
    private BigDecimal totalScores;
    private String activityDetail;
    private String activityRemark;
    private String activityRemark1;
    private String laberPcUrl;
    private String laberAppUrl;

}
