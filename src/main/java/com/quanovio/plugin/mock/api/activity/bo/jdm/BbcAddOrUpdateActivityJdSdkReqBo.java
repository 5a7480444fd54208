/*
 * Mock request for adding or updating an activity; Lombok's equals, hashCode and toString also
 * reach into the nested BbcActivityExtendBo.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 慧采mock，定义和bbc sdk接口中入参中的实体对应
 */
@Data
@EqualsAndHashCode
@ToString
public class BbcAddOrUpdateActivityJdSdkReqBo {

    private String  activityCode;

    private String  activityName;

    /**
     * Start and end dates are plain strings, so no date format is checked here.
     */
    private String  startDate;

    private String  endDate;

    private Integer payType;

    private BigDecimal totalScores;

    private String  activityDetail;

    private String  activityRemark;

    private BbcActivityExtendBo extend;
}
