/*
 * Holds one stored IP allow-list row, keyed by plugin, app, hirer and cluster, plus audit fields;
 * Lombok's @Data generates its accessors, equals and hashCode.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * @description: 白名单扩展
 **/
@Data
public class AbilityPluginExtIpPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginIpId;
    private List<Long> pluginIpIds;
    /**
     * IpPluginService fills pluginId, appCode, appHirerId and clusterId as its lookup key.
     */
    private Long pluginId;
    private Long appHirerId;
    private String appCode;
    private Long clusterId;
    /**
     * Comma-separated allowed IPs; IpPluginService matches each entry exactly as stored.
     */
    private String ipWhileList;
    private Long appId;
    private Long projectId;
    private Long environmentId;
    private Long createUserId;
    private Date createTime;
    private Long updateUserId;
    private Date updateTime;
}
