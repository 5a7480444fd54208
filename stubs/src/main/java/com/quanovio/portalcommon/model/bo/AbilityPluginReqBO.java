package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the portal library's request of a binding form (ability plugin deploy ids, names,
 * wizard step).
 */
@Data
public class AbilityPluginReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String pluginName;

    private String abilityName;

    private Long abilityPluginDeployId;

    private List<Long> abilityPluginDeployIds;

    private String nextStep;
}
