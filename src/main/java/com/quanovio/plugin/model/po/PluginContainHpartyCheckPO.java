/*
 * Serializable record tying a plugin and region code to token extraction rules, request/response
 * crypto settings, a secret, a refresh interval and a task switch, plus creator and updater audit
 * fields; Lombok generates its accessors, equality, toString, builder and constructors.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class PluginContainHpartyCheckPO implements Serializable {
    private Long pluginHpartyCheckId;

    private Long pluginId;

    private String regionCode;

    /**
     * 刷新间隔
     */
    private String refreshInterval;

    /**
     * 协议
     */
    private String callProtocol;

    private String tokenHeader;

    private String tokenPath;

    private String tokenRule;

    private String expiresRule;

    private String encryptReq;

    private String decryptRsp;

    /**
     * 密钥
     */
    private String secret;

    private Integer taskSwitch;

    private Long createUserId;

    private Date createTime;

    private Long updateUserId;

    private Date updateTime;

    private Integer tokenPosition;

    private String tcu;

    private String appends;

    /**
     * Fixed at 1L so Java serialization checks this constant instead of a computed class hash.
     */
    private static final long serialVersionUID = 1L;

}
