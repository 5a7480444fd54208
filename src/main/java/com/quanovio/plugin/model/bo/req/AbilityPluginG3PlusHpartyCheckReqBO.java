/*
 * Carries a request for one plugin check configuration: the record and deploy ids, client and user
 * credentials, a token path and a protocol code. Lombok's @Data generates accessors, equals,
 * hashCode and toString for these fields.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.Data;

import java.io.Serializable;

@Data
public class AbilityPluginG3PlusHpartyCheckReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 插件校内配置id
     */
    private Long abilityPluginHpartyCheckId;

    /**
     * 插件布码id
     */
    private Long abilityPluginDeployId;

    /**
     * clientId
     */
    private String clientId;

    /**
     * clientSecret
     */
    private String clientSecret;

    /**
     * user name
     */
    private String userName;

    /**
     * 用户密码
     */
    private String userPassword;

    /**
     * token path
     */
    private String tokenPath;

    /**
     * 调用协议  json，-  form  -
     */
    private Integer callProtocol;


}
