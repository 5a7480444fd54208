/*
 * Carries a plugin's consumer access token with its client ID and region scope. Unlike the check
 * settings class, it holds callProtocol as a String ("0" https, "1" http).
 */
package com.quanovio.plugin.model.bo.rsp;

import lombok.Data;

import java.io.Serializable;

/**
 * 用于内部运营网关通信实体
 */
@Data
public class SyncHpartyCheckTokenBO implements Serializable {
    /**
     * Fixed version ID for serialization compatibility.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 插件ID 插件定义用表的主键ID
     */
    private Long pluginId;
    /**
     * 地域上线范围 多个地域使用逗号分隔
     */
    private String regionCode;
    /**
     * UCloud回传AppId
     */
    private String clientId;
    /**
     * Consumer的accessToken
     */
    private String accessToken;
    /**
     * api调用协议。0-https；1-http
     */
    private String callProtocol;
}
