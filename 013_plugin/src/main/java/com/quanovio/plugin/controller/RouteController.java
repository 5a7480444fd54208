/*
 * Serves the route-strategy extension point over HTTP under /plugin/route, with two read endpoints
 * and one update endpoint. Each handler logs its request and checks the required fields. It then
 * calls either the shared PluginAPI for basic plugin info or PluginRouteService for the plugin's
 * route record, and wraps the result in RspBO. Most missing-field checks throw
 * ZTBusinessException, but a missing routeId on update returns an error RspBO instead, so callers
 * see two different failure shapes.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.model.bo.req.PluginRouteExtReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginRouteExtRspBO;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.plugin.service.PluginRouteService;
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

/**
 * 路由策略扩展点controller
 *
 */
@RestController
@RequestMapping("/plugin/route")
public class RouteController {

    private static Logger logger = LogManager.getLogger(RouteController.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    PluginRouteService pluginRouteService;


    @RequestMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("》》》》》》入参：{}", pluginReqBO);
        // Spring's isEmpty treats both null and an empty string as missing, so a request without a
        // pluginId fails before any lookup.
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;
    }

    @RequestMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO getPluginExtInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug("》》》》》》入参：{}", pluginReqBO);
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        // A PO holding only pluginId serves as the query template, and queryLimitOne hands back a
        // single matching route or null.
        PluginRoutePO pluginRoutePO = new PluginRoutePO();
        pluginRoutePO.setPluginId(pluginReqBO.getPluginId());
        pluginRoutePO = pluginRouteService.queryLimitOne(pluginRoutePO);
        RspBO rspBO = null;
        if (pluginRoutePO != null) {
            PluginRouteExtRspBO pluginRouteBO = BeanMapper.map(pluginRoutePO, PluginRouteExtRspBO.class);
            rspBO = RspBO.success(pluginRouteBO);
        } else {
            // A plugin with no route is still reported as success, with null data, so callers must
            // check the payload rather than the status.
            rspBO = RspBO.success(null);
        }
        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;
    }

    @RequestMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody PluginRouteExtReqBO pluginRouteExtReqBO) {
        logger.debug("》》》》》》入参：{}", pluginRouteExtReqBO);
        // An absent routeId returns an error response instead of throwing, unlike the two checks
        // below.
        if (StringUtils.isEmpty(pluginRouteExtReqBO.getRouteId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        // Priority is checked before routeLogic, so when both are missing only the priority
        // message is reported.
        if (StringUtils.isEmpty(pluginRouteExtReqBO.getPriority())) {
            throw new ZTBusinessException("未指定优先级");
        }else if(StringUtils.isEmpty(pluginRouteExtReqBO.getRouteLogic())){
            throw new ZTBusinessException("未指定路有逻辑");
        }
        // Every matching request field is copied onto the PO, and the update is keyed by its
        // routeId.
        PluginRoutePO pluginRoutePO = BeanMapper.map(pluginRouteExtReqBO, PluginRoutePO.class);
        Integer count = pluginRouteService.updatePluginRouteByRouteId(pluginRoutePO);
        // Zero affected rows is turned into an exception rather than a silent success.
        if(count < 1){
            throw new ZTBusinessException("更新失败");
        }
        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;
    }
}
