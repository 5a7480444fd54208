/*
 * Serializable holder pairing pluginId, appHirerId, appCode and clusterId with an ipWhileList
 * value, with Lombok's @Data supplying the accessors.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class SyncAbilityPluginExtIpBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private Long appHirerId;
    private String appCode;
    private Long clusterId;
    private String ipWhileList;
}
