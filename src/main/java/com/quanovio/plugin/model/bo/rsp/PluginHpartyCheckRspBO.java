/*
 * Holds one plugin's third-party check settings for an API client: credentials and endpoint for
 * the UCloud token call, the region scope, the call protocol, the token refresh interval and a
 * task switch. Lombok @Data generates the getters, setters, equals, hashCode and toString. Regions
 * are held twice, as a comma-separated regionCode and as the appRegion array, and nothing in the
 * class keeps the two in step.
 */
package com.quanovio.plugin.model.bo.rsp;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：沃运营三方校验实体，API客户端入参
 */
@Data
public class PluginHpartyCheckRspBO implements Serializable {
    /**
     * Fixed version ID so that serialized instances still deserialize after recompiles; changing
     * it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键ID
     */
    private Long pluginHpartyCheckId;
    /**
     * 插件ID 插件定义用表的主键ID
     */
    private Long pluginId;
    /**
     * API应用id
     */
    private Long appId;
    /**
     * 地域编码 多个地域使用逗号分隔
     */
    private String regionCode;
    /**
     * 地域名称
     */
    private String appRegionName;
    /**
     * 地域编码数组
     */
    private String[] appRegion;
    /**
     * 用于UCloud_TOKEN接口的client_id
     */
    private String clientId;
    /**
     * 用于UCloud_TOKEN接口的client_secret
     */
    private String clientSecret;
    /**
     * 用于UCloud_TOKEN接口的用户名
     */
    private String userName;
    /**
     * 用于UCloud_TOKEN接口的密码
     */
    private String userPassword;
    /**
     * 用于UCloud_TOKEN接口的调用路径
     */
    private String tokenPath;
    /**
     * 用于UCloud_TOKEN接口的服务地址
     */
    private String tokenAddress;
    /**
     * consumer token刷新时间间隔（单位：s）
     */
    private String refreshInterval;
    /**
     * api调用协议。0-https；1-http
     */
    private Integer callProtocol;
    /**
     * API调用consumer使用token的字段名
     */
    private String tokenHeader;
    /**
     * 数据同步任务开启开关
     */
    private Integer taskSwitch;
    /**
     * 用于接口认证非区域参数的json数组
     */
    private List appendContents;
    /**
     * 开启key1/key2标记
     */
    private String keyStatus;

}
