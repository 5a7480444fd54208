package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 白名单扩展
 **/
@Data
public class AbilityPluginExtIpPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private Long appHirerId;
    private String appCode;
    private Long clusterId;
    /**
     * Comma-separated allowed IPs; IpPluginService matches each entry exactly as stored.
     */
    private String ipWhileList;
}
