/*
 * Activity query request that adds name and state filters to the paging fields; equality and hash
 * also compare inherited fields.
 */
package com.quanovio.plugin.mock.api.activity.bo.manage;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WelfareActivityReqBo extends WelfareBaseReqBo {
    private static final long serialVersionUID = 1L;
    /**
     *  活动编码
     */
    private String activityCode;

    /**
     *  活动名称
     */
    private String activityName;

    /**
     *  活动状态
     */
    private Integer activityState;
}
