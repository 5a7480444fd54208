/*
 * Backs the plugin-management endpoints for this token plugin type. It serves a bundled JSON
 * descriptor, inserts one configuration row per add request, and deletes rows by plugin id. Add
 * and delete both log any exception and rethrow it as ZTBusinessException carrying the original
 * message. The only shared state is the injected descriptor resource and mapper, so calls need no
 * particular order.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckReqBO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * The handler is registered under "containTokenHPC". The same string prefixes the Redis keys built
 * in ContainTokenRefreshLogic.setRedis.
 */
@Component
@PluginTypeHandlerType(value = "containTokenHPC", position = ExtensionPointPositionEnum.PLUGIN_POSITION)
public class ContainHpartyCheckPluginHandler extends AbstractPluginHandler<Map> {
    private static final Logger log = LogManager.getLogger(ContainHpartyCheckPluginHandler.class);

    /**
     * The descriptor is read from the classpath again on every handleGetInfo call, with no
     * caching.
     */
    @Value("classpath:static/data/HpartyCheckPlugin.json")
    private Resource extInfoRes;

    /**
     * Fully qualified because the Spring Resource type is already imported for the descriptor
     * field.
     */
    @javax.annotation.Resource
    PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;

    public RspBO handleGetInfo() throws ZTBusinessException {
        log.debug("查询路由插件信息");
        try (InputStream extInfoIn = extInfoRes.getInputStream()) {
            // The whole bundled JSON file is read as UTF-8. An IOException becomes a
            // ZTBusinessException with a fixed message.
            String extIfo = IOUtils.toString(extInfoIn, Charset.forName("UTF-8"));
            // JSON.parse yields an object or an array, depending on the file's top-level value. A
            // malformed file raises a fastjson runtime exception, which the IOException catch does
            // not wrap.
            Object parse = JSON.parse(extIfo);
            return RspBO.success(parse);
        } catch (IOException e) {
            throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
        }
    }

    @Override
    public RspBO handleAdd(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
        // This runs before the try, so a failure here is not wrapped into ZTBusinessException.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            // Request map keys are copied onto same-named bean fields; keys without a matching
            // field are ignored.
            PluginContainHpartyCheckReqBO pluginContainHpartyCheckReqBO = BeanMapper.map(pluginMultiHpartyCheckMap, PluginContainHpartyCheckReqBO.class);
            // All three fields must be present. Only refreshInterval is validated further, as a
            // cron expression, and it is stored unchanged.
            ValidBatchUtils .isNotEmpty(pluginContainHpartyCheckReqBO, new String[]{"tokenHeader", "refreshInterval", "callProtocol"});
            boolean isValid = CronCheckUtil.isValidExpression(pluginContainHpartyCheckReqBO.getRefreshInterval());
            if(!isValid){
                throw new ZTBusinessException("定时任务表达式不合法！");
            }
            // The validated request is copied onto the persistent object. Creation time and
            // creator come from the server, not from the request.
            PluginContainHpartyCheckPO pluginContainHpartyCheckPO = BeanMapper.map(pluginContainHpartyCheckReqBO, PluginContainHpartyCheckPO.class);
            pluginContainHpartyCheckPO.setCreateTime(new Date());
            pluginContainHpartyCheckPO.setCreateUserId(userId);
            pluginContainHpartyCheckMapper.insertSelective(pluginContainHpartyCheckPO);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
        // Success carries no data; the caller does not get the inserted row or its id.
        return RspBO.success(null);
    }

    @Override
    public RspBO handleDelete(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
        try {
            PluginContainHpartyCheckReqBO pluginContainHpartyCheckReqBO = BeanMapper.map(pluginMultiHpartyCheckMap, PluginContainHpartyCheckReqBO.class);
            // Only pluginId is taken from the request; the other mapped fields are ignored.
            pluginContainHpartyCheckMapper.deleteByPluginId(pluginContainHpartyCheckReqBO.getPluginId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
        return RspBO.success(null);
    }
}
