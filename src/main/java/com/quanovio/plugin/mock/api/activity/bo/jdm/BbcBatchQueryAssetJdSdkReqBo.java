package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;

import java.util.List;

/**
 * 批量查询用户权益资产 请求参数
 */
@Data
public class BbcBatchQueryAssetJdSdkReqBo {
    /**
     * 用户pin
     */
    private List<String> userIds;

    /**
     * 活动号
     */
    private String extActivityId;
}
