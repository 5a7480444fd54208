/*
 * Serializable request holder for one route extension key-value pair and its description, tied to
 * a list of plugin deploy ids.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PluginRouteExtBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long routeExtId;
    private List<Long> abilityPluginDeployIds;
    private String routeExtDesc;
    private String extKey;
    private String extValue;

}
