/*
 * Exposes one POST endpoint that turns the landing-check ability plugin on or off. The request
 * body goes unchanged to the shared PluginService.handleModify. Two codes go with it: the plugin
 * code of HPARTY_CHECK_PLUGIN and the ABILITY_POSITION extension point code.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.req.AbilityPluginHpartyCheckReqBO;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.PluginEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description:能力插件组件的API列表
 *
 */

@RestController
@RequestMapping("${ability.context}/ability")
public class AbilityHpartyCheckController {

    @Resource
    PluginService pluginService;

    /**
     * 开启/关闭落地校验能力插件组件
     */
    @PostMapping("/updatePluginHpartyCheck")
    @BusiResponseBody
    public RspBO updatePluginHpartyCheck(@RequestBody AbilityPluginHpartyCheckReqBO abilityPluginHpartyCheckReqBO){
        // The two codes tell the shared service which plugin and which extension point the change
        // applies to. The service's RspBO is returned as is.
        return pluginService.handleModify(abilityPluginHpartyCheckReqBO,PluginEnum.HPARTY_CHECK_PLUGIN.getCode(), ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
    }

}
