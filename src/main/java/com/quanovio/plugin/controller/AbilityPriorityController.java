/*
 * Exposes one HTTP endpoint that rebinds ability priorities. The posted PluginPriorityBO is passed
 * to PluginService.handleModify together with the priority-plugin type code and the ability
 * position code, and the RspBO from that call is returned unchanged.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.PluginPriorityBO;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.PluginEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 能力优先级绑定关系
 */
@RestController
@RequestMapping("/ability")
public class AbilityPriorityController {

    @Resource
    PluginService pluginService;

    /**
     * 绑定能力优先级
     */
    @RequestMapping(value = "/updatePluginPriority")
    @BusiResponseBody
    public RspBO updatePriorityPlugin(@RequestBody PluginPriorityBO pluginPriorityBO) {
        // The two enum codes select the plugin type and the extension-point position the change
        // applies to; this layer passes the request body through without checks.
        return pluginService.handleModify(pluginPriorityBO, PluginEnum.PRIORITY_PLUGIN.getCode(),
                ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
    }
}
