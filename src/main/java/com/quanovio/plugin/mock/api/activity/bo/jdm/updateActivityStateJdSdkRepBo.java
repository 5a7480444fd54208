package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;

/**
 * 活动上下线 返回参数
 */
@Data
public class updateActivityStateJdSdkRepBo {
    /**
     * 活动编码
     */
    private String activityCode;
    /**
     * 活动请求更改状态
     */
    private Integer activityState;
    /**
     * 分组唯一标识
     */
    private String bcode;
}
