/*
 * Exposes three POST endpoints under the configured ability context at /ability. Each hands the
 * request body straight to a service and returns that service's response unchanged, with no
 * validation or logging here. Two delegate to the plugin route service to query and update route
 * extension plugins. The third passes a raw map to the shared plugin service's modify handler.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.req.PluginRouteExtBO;
import com.quanovio.plugin.service.PluginRouteService;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.PluginEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/ability")
public class RoutePluginController {


    @Resource
    PluginRouteService pluginRouteService;

    @Resource
    PluginService pluginService;

    @PostMapping("/qryAbilityRouteExtPlugin")
    @BusiResponseBody
    public RspBO qryAbilityRouteExtPlugin(@RequestBody AbilityPluginReqBO abilityPluginReqBO){

        return pluginRouteService.qryAbilityRouteExtPlugin(abilityPluginReqBO);

    }


    @PostMapping("/updatePluginRouteExt")
    @BusiResponseBody
    public RspBO updatePluginRouteExt(@RequestBody PluginRouteExtBO pluginRouteExtBO){

        return pluginRouteService.updatePluginRouteExtByAbilityPluginDeployId(pluginRouteExtBO);

    }


    @PostMapping("/updatePluginRouteColumn")
    @BusiResponseBody
    public RspBO updatePluginRouteColumn(@RequestBody Map pluginRouteColumnBO){

        // The plugin type and extension point position are fixed here to the route plugin code and
        // the ability position code rather than taken from the request body, and the untyped map
        // is forwarded as is.
        return pluginService.handleModify(pluginRouteColumnBO,PluginEnum.ROUTE_PLUGIN.getCode(),ExtensionPointPositionEnum.ABILITY_POSITION.getCode());

    }



}
