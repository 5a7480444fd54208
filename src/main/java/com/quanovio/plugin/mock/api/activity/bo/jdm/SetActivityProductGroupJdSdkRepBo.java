package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;

/**
 * 设置活动包含商品分组 - 返回参数
 */
@Data
public class SetActivityProductGroupJdSdkRepBo {
    /**
     * 活动编码
     */
    private String activityCode;
    /**
     * 分组编码
     */
    private String groupCode;
    /**
     * 分组唯一标识
     */
    private String bcode;
}
