/*
 * Serves a POST endpoint that looks up a plugin by the pluginId in the request body, using the
 * injected PluginAPI, and wraps the result in a success RspBO. A missing or empty pluginId is
 * rejected with a ZTBusinessException before any lookup runs. The input and output are both logged
 * at debug level.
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${ability.context}/plugin/token")
public class TokenController {
    /**
     * Static logger shared by every instance and used only for the debug trace of input and
     * output.
     */
    private static Logger logger = LogManager.getLogger(TokenController.class);

    @Resource
    PluginAPI pluginAPI;

    /**
     * 查询插件
     */
    @PostMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("》》》》》》入参：{}", pluginReqBO);

        // StringUtils.isEmpty is true for both null and "", so either case throws here and
        // pluginAPI is never called.
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());

        // The lookup result is wrapped as a success response exactly as returned, with no further
        // checks in this method.
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }
}
