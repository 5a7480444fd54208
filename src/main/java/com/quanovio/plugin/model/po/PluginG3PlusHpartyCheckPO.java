/*
 * Holds the same fields as PluginHpartyCheckPO: region, client and user credentials, token path,
 * refreshInterval as a string, callProtocol, tokenHeader and taskSwitch, plus create and update
 * user and time. The numbers are wrappers, so unset values stay null instead of 0.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * G3Plus插件扩展配置表 plugin_g3plus_hparty_check
 */
@Data
public class PluginG3PlusHpartyCheckPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    private String regionCode;

    private String clientId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String tokenPath;

    private String refreshInterval;

    private Integer callProtocol;

    private String tokenHeader;

    private Integer taskSwitch;

    private Long createUserId;

    private Date createTime;

    private Long updateUserId;

    private Date updateTime;
}
