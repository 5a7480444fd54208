/*
 * Looks up a plugin's record in the priority table by plugin ID. It validates the request,
 * delegates the lookup to PluginAPI and wraps the result in a success RspBO, logging input and
 * output at debug level.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优先级插件
 */
@RestController
@RequestMapping("/plugin/priority")
public class PriorityController {

    private static Logger logger = LogManager.getLogger(PriorityController.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    PluginService pluginService;

    /**
     * 通过pluginId查询插件优先级表中的插件信息
     */
    @RequestMapping(value = "/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("》》》》》》入参：{}", pluginReqBO);
        // A null or empty pluginId is rejected with the empty-query-condition message before any
        // lookup is attempted.
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());
        // The API result is wrapped as a success without further checks, so failures reach the
        // caller only as exceptions thrown from getPluginInfo.
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

}
