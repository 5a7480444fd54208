package com.quanovio.plugin.mock.api.activity.bo.jdm;

import lombok.Data;

/**
 * 修改sku分组信息 返回参数
 */
@Data
public class ChangeSkuGroupJdSdkRepBo {
    /**
     * 分组名称
     */
    private String groupName;
    /**
     * 分组唯一标识
     */
    private String bcode;
    /**
     * 分组编码
     */
    private String groupCode;
}
