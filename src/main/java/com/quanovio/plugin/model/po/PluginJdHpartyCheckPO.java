package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Settings of a jdHpartyCheck plugin (table plugin_jd_hparty_check): client, token path, refresh
 * cron, call protocol and the refresh task switch.
 */
@Data
public class PluginJdHpartyCheckPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    private String regionCode;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String refreshInterval;

    private Integer callProtocol;

    private String tokenHeader;

    private Integer taskSwitch;

    private Long createUserId;

    private Date createTime;
}
