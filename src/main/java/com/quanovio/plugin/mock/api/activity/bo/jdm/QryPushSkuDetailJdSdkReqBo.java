package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;

import java.util.List;

/**
 * 查询sku信息 请求参数
 */
@Data
public class QryPushSkuDetailJdSdkReqBo {
    /**
     * sku编号
     */
    private List<String> skuIds;
}
