/*
 * Handles the plugin-level "route" extension. Add maps the incoming map to a PluginRoutePO and
 * inserts it through PluginRouteService, delete removes every route row of a plugin id, modify
 * only echoes its input, and info returns the static extension JSON. Add, modify and delete log
 * any failure and rethrow it as ZTBusinessException with the original message.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 路由插件扩展操作实现类
 */
@Component
@PluginTypeHandlerType(value = "route", position = ExtensionPointPositionEnum.PLUGIN_POSITION)
public class RoutePluginExtHandler extends AbstractPluginHandler<Map> {
    private static final Logger log = LogManager.getLogger(RoutePluginExtHandler.class);

    @Resource
    private GetStaticJsonService getStaticJsonService;

    @Resource
    private PluginRouteService pluginRouteService;

    /**
     * The map is converted and routeLogic and priority are checked before the insert, so a failed
     * check stops the insert; the id that insertSelective returns is discarded and the response
     * carries no data.
     */
    @Override
    public RspBO handleAdd(Map map) throws ZTBusinessException {
        try {
            PluginRoutePO pluginRoutePO = BeanMapper.map(map, PluginRoutePO.class);
            ValidBatchUtils.isNotEmpty(pluginRoutePO, "routeLogic", "priority");
            log.debug("处理route插件添加操作：" + map);
            log.debug("处理route插件添加操作：" + pluginRoutePO.toString());
            pluginRouteService.insertSelective(pluginRoutePO);
            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Nothing is stored; the map is logged and handed back unchanged as the success payload.
     */
    @Override
    public RspBO handleModify(Map map) throws ZTBusinessException {
        try {
            log.debug("处理route插件修改操作：" + map);
            return RspBO.success(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * pluginId is checked before deletePluginRouteByPluginId runs, since that call removes every
     * route row for the plugin; the input map is returned as the payload.
     */
    @Override
    public RspBO handleDelete(Map map) throws ZTBusinessException {
        try {
            PluginRoutePO pluginRoutePO = BeanMapper.map(map, PluginRoutePO.class);
            ValidBatchUtils.isNotEmpty(pluginRoutePO, "pluginId");
            log.debug("处理route插件删除操作：" + map);
            pluginRouteService.deletePluginRouteByPluginId(pluginRoutePO.getPluginId());
            return RspBO.success(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Not wrapped in try, so an error from getExtInfo or JSON.parse reaches the caller as thrown
     * instead of being converted to ZTBusinessException.
     */
    public RspBO handleGetInfo() throws ZTBusinessException {
        log.debug("查询路由插件信息");
        String content = getStaticJsonService.getExtInfo();
        Object parse = JSON.parse(content);
        return RspBO.success(parse);
    }


}
