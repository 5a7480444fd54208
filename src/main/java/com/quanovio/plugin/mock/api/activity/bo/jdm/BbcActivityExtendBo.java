/*
 * Mock extension object for an activity, holding a label code and value, a remark, and separate PC
 * and app URL strings.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 慧采mock，定义和bbc sdk接口中入参中的实体对应
 */
@Data
@EqualsAndHashCode
@ToString
public class BbcActivityExtendBo {

    private String activityLabelCode;

    private String activityLabelValue;

    private String activityRemark1;

    private String laberPcUrl;

    private String laberAppUrl;
}
