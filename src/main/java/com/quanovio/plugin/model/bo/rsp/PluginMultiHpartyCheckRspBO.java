/*
 * A flat view of a plugin's settings with its app id and region display fields. It extends no
 * settings class, so each field is declared here, and the wrapper fields stay null until set.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A multiTokenHPC plugin's settings with its app and region (appRegion = [appId, regionCode]).
 */
@Data
public class PluginMultiHpartyCheckRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;

    private Long pluginId;

    private Long appId;

    private String regionCode;

    private String appRegionName;

    private String[] appRegion;

    private String clientId;

    private String clientSecret;

    private String tokenPath;

    private String refreshInterval;

    private String tokenHeader;

    private Integer taskSwitch;

    /**
     * callProtocol is a primitive int, so an unset value reads as 0 and is never null, unlike
     * taskSwitch.
     */
    private int callProtocol;

    private Long createUserId;

    private Date createTime;
}
