package com.quanovio.portalcommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the portal library's ability plugin deployment (binding of a plugin to an ability in a cluster).
 */
@Data
public class AbilityPluginDeployRspBO {

    private Long abilityPluginDeployId;

    private Long abilityId;

    private Long pluginId;

    private Long clusterId;

}
