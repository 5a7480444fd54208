/*
 * Carries plugin deploy ids, a route id and route column entries as a serializable request object
 * with Lombok-generated accessors.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PluginRouteColumnBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Long> abilityPluginDeployIds;
    private Long abilityPluginDeployId;
    private Long routeId;
    private List<RouteColumnsBO> routeColumnsBOList;

}
