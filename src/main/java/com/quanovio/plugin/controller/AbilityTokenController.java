/*
 * Exposes one POST endpoint that binds the JSON request body to AbilityPluginJwtBO and passes it
 * straight to the injected PluginService's handleModify. Two fixed enum codes go with it: the
 * token-plugin code and the ability-position code. Whatever RspBO that call returns is handed back
 * unchanged.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.req.AbilityPluginJwtBO;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.PluginEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${ability.context}/ability")
public class AbilityTokenController {


    @Resource
    PluginService pluginService;

    /**
     * 修改pluginJwt
     */
    @PostMapping("/updatePluginToken")
    @BusiResponseBody
    public RspBO updatePluginToken(@RequestBody AbilityPluginJwtBO abilityPluginJwtBO) {
        // The body is not checked here, so null or missing fields reach handleModify as sent.
        return pluginService.handleModify(abilityPluginJwtBO, PluginEnum.TOKEN_PLUGIN.getCode(), ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
    }
}
