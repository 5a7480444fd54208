/*
 * Carries one G3Plus plugin's extension settings: app and region, credentials, token endpoint and
 * header, refresh interval, call protocol, task switch and appended contents.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * G3Plus插件扩展配置请求; appRegion is [appId, regionCode]
 */
@Data
public class PluginG3PlusHpartyCheckReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    /**
     * A plain array, so the generated equals and hashCode compare its elements, not its identity.
     */
    private String[] appRegion;

    private String clientId;

    private String clientSecret;

    private String userName;

    private String userPassword;

    private String tokenPath;

    private String refreshInterval;

    private Integer callProtocol;

    private String tokenHeader;

    private Integer taskSwitch;

    private List<String> appendContents;
}
