/*
 * Pairs one priority value with the ids of the ability plugin deployments it applies to.
 */
package com.quanovio.plugin.model.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PluginPriorityBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer priority;
    private List<Long> abilityPluginDeployIds;
}
