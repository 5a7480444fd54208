package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.req.AbilityPluginG3PlusHpartyCheckReqBO;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/ability")
public class G3PlusAbilityHpartyCheckController {

    @Resource
    PluginService pluginService;

    private static final Logger logger = LogManager.getLogger(G3PlusHpartyCheckSyncDataController.class);

    /**
     * Forwards the request to the shared plugin service with this plugin's type (g3PlusHPC) and the
     * ability extension position, at the URL the handler hands the form. Those two codes decide
     * which plugin record is changed.
     */
    @PostMapping("/updatePluginG3PlusHpartyCheck")
    @BusiResponseBody
    public RspBO updatePluginG3PlusHpartyCheck(@RequestBody AbilityPluginG3PlusHpartyCheckReqBO abilityPluginG3PlusHpartyCheckReqBO){

        logger.debug("G3PlusHpartyCheckPlugin--admin: 修改jwt插件扩展信息");
        return pluginService.handleModify(abilityPluginG3PlusHpartyCheckReqBO, "g3PlusHPC", ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
    }
}
