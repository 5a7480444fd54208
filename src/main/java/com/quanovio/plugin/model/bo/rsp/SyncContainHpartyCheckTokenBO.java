/*
 * Serializable data holder with Lombok-generated accessors, carrying a plugin's token request
 * details and the access token.
 */
package com.quanovio.plugin.model.bo.rsp;

import lombok.Data;

import java.io.Serializable;

@Data
public class SyncContainHpartyCheckTokenBO implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private Long pluginId;//插件主键ID
    private String accName;//接入系统
    private String accId;//接入系统ID
    private String oapkey;
    private String reqMsg;//报文内容
    private String tokenRule;//规则
    private String expiresRule;//过期规则
    private String accessToken;
    private String callProtocol;//请求方式
}
