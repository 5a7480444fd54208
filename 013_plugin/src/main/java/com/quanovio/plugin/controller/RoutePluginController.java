/*
 * Exposes ability-level route-plugin configuration under /ability as thin endpoints. Reads and
 * extension updates go to PluginRouteService, while route-column edits go to the shared
 * PluginService. None of the handlers validates input itself: each service receives the request
 * body unchanged, and its RspBO is returned as is.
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

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ability")
public class RoutePluginController {
    @Resource
    PluginRouteService pluginRouteService;
    @Resource
    PluginService pluginService;

    /**
     * 根据能力对象标识查询能力插件 配置信息
     */
    @RequestMapping("/qryAbilityRouteExtPlugin")
    @BusiResponseBody
    public RspBO qryAbilityRouteExtPlugin(@RequestBody AbilityPluginReqBO abilityPluginReqBO) {
        return pluginRouteService.qryAbilityRouteExtPlugin(abilityPluginReqBO);
    }

    /**
     * 修改能力插件 配置信息
     */
    @RequestMapping("/updatePluginRouteExt")
    @BusiResponseBody
    public RspBO updatePluginRouteExt(@RequestBody PluginRouteExtBO pluginRouteExtBO) {
        // Delegates to the service variant that updates by ability plugin deployment id rather
        // than by route id.
        return pluginRouteService.updatePluginRouteExtByAbilityPluginDeployId(pluginRouteExtBO);
    }

    /**
     * 修改能力插件 配置信息
     */
    @RequestMapping("/updatePluginRouteColumn")
    @BusiResponseBody
    public RspBO updatePluginRouteColumn(@RequestBody Map pluginRouteColumnBO) {
        // The body stays an untyped Map, and the route-plugin code and the ability-position code
        // tell the generic handleModify which plugin kind and extension point the change belongs
        // to.
        return pluginService.handleModify(pluginRouteColumnBO, PluginEnum.ROUTE_PLUGIN.getCode(),
                ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
    }


}
