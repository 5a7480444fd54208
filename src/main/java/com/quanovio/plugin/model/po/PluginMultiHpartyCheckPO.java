package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Settings of a multiTokenHPC plugin (table plugin_multi_hparty_check): client, token path, refresh
 * cron, call protocol (0 JSON, 1 form) and the refresh task switch.
 */
@Data
public class PluginMultiHpartyCheckPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    private String regionCode;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String refreshInterval;

    private String tokenHeader;

    private Integer taskSwitch;

    private int callProtocol;

    private Long createUserId;

    private Date createTime;
}
