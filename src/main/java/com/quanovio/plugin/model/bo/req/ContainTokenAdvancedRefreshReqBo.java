/*
 * Carries one plugin's advanced token refresh setting: the request path and body to call, the rule
 * that extracts the token, the field it is written into, and the timer or remote API that triggers
 * it.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declared order, so reordering them changes its
 * parameters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ContainTokenAdvancedRefreshReqBo {
    private Long tokenAdvancedRefreshId;

    private Long pluginId;

    /**
     * 高级刷新请求路径
     */
    private String tokenRefreshPath;

    /**
     * 高级刷新请求参数
     */
    private String tokenRefreshBody;

    /**
     * 提取规则
     */
    private String tokenRule;

    /**
     * oapkey
     */
    private String oapkey;

    /**
     * OAP账号
     */
    private String account;

    /**
     * oapToken写入字段
     */
    private String dataMapping;

    /**
     * 名称
     */
    private String defaultAccName;

    private String defaultAccId;

    /**
     * 定时任务开关
     */
    private Integer taskSwitch;

    /**
     * 定时触发器,配置规则
     */
    private String refreshInterval;

    /**
     * 远程触发api地址,配置规则
     */
    private String remoteTriggerAddress;
}
