/*
 * Exposes a REST endpoint at /plugin/oauth2/pluginInfo. It takes a plugin id in the request body,
 * fetches that plugin's details through the injected PluginAPI, and returns them wrapped in a
 * success response. Input and output are logged at debug level.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/plugin/oauth2")
public class Oauth2Controller {

    private static Logger logger = LogManager.getLogger(Oauth2Controller.class);

    @Resource
    PluginAPI pluginAPI;

    @RequestMapping(value = "/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("》》》》》》入参：{}", pluginReqBO);

        // A null or empty id is rejected before any lookup by throwing ZTBusinessException with
        // the empty-query-condition message.
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        // The lookup result goes to RspBO.success without further checks.
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());

        RspBO rspBO = RspBO.success(pluginRspBO);

        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }
}
