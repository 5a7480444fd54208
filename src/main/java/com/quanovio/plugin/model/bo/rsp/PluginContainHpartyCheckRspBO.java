package com.quanovio.plugin.model.bo.rsp;

import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates equals and hashCode over every field, so a new field joins equality. Arrays
 * like appRegion compare by contents.
 */
@Data
public class PluginContainHpartyCheckRspBO implements Serializable {
    /**
     * Keeping this fixed lets older serialized forms still load after fields change.
     */
    private static final long serialVersionUID = 1L;
    private Long pluginHpartyCheckId;//插件对接第三方主键ID
    private Long pluginId;//插件主键ID
    private Long appId;//租户ID
    private String  regionCode;//区域code
    private String appRegionName;//回传参数，区域名称
    private String[] appRegion;//区域code
    private String clientId;//应用id
    private String clientSecret;//应用密钥
    private String tokenPath;//获取token路径
    private String tokenAddress;//token前置地址
    private String refreshInterval;//刷新时间
    private String callProtocol;//请求方式
    private String tokenHeader;//请求头
    private Integer taskSwitch;//定时开关
    private Integer tokenPosition;//token位置
    private String tcu;//TCU
    private String appends;//附加内容
    private String tokenRule;//token规则
    private String expiresRule;//超时规则
}
