/*
 * Handles the jdHpartyCheck plugin at the plugin extension point, storing and removing a plugin's
 * check configuration. handleGetInfo returns the JSON descriptor bundled on the classpath.
 * handleAdd maps the incoming map to a request bean, checks the required fields, validates the
 * refresh interval as a cron expression, and inserts a record stamped with the creating user and
 * time. handleDelete removes records by plugin id. Add and delete log any failure and rethrow it
 * as ZTBusinessException with the original message.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckReqBO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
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

@Component
@PluginTypeHandlerType(value = "jdHpartyCheck", position = ExtensionPointPositionEnum.PLUGIN_POSITION)
public class JdHpartyCheckPluginHandler extends AbstractPluginHandler<Map> {
    private static final Logger log = LogManager.getLogger(JdHpartyCheckPluginHandler.class);

    /**
     * Bundled JSON describing this plugin's extension fields, which handleGetInfo serves as
     * parsed.
     */
    @Value("classpath:static/data/HpartyCheckPlugin.json")
    private Resource extInfoRes;

    @javax.annotation.Resource
    PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;

    public RspBO handleGetInfo() throws ZTBusinessException {
        log.debug("查询路由插件信息");
        // try-with-resources closes the stream. The file is read as UTF-8 and parsed by fastjson,
        // and any read failure becomes a ZTBusinessException with a fixed message.
        try (InputStream extInfoIn = extInfoRes.getInputStream()) {
            String extIfo = IOUtils.toString(extInfoIn, Charset.forName("UTF-8"));
            Object parse = JSONObject.parse(extIfo);
            return RspBO.success(parse);
        } catch (IOException e) {
            throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
        }
    }

    @Override
    public RspBO handleAdd(final Map pluginJdHpartyCheckMap) throws ZTBusinessException {
        // This is read before the try, so a failure to resolve the current user is not logged or
        // wrapped like the errors below.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            PluginJdHpartyCheckReqBO pluginJdHpartyCheckReqBO = BeanMapper.map(pluginJdHpartyCheckMap, PluginJdHpartyCheckReqBO.class);
            // Six field names go to the batch check; pluginId and tokenHeader are not among them,
            // and anything thrown is rethrown by the catch.
            ValidBatchUtils.isNotEmpty(pluginJdHpartyCheckReqBO, new String[]{"appRegion", "clientId", "clientSecret", "tokenPath", "refreshInterval", "callProtocol"});

            // The refresh interval is a cron expression, not a number of seconds, and is checked
            // before anything is written.
            boolean isValid = CronCheckUtil.isValidExpression(pluginJdHpartyCheckReqBO.getRefreshInterval());
            if (!isValid) {
                throw new ZTBusinessException("定时任务表达式不合法！");
            }
            Long pluginId = pluginJdHpartyCheckReqBO.getPluginId();
            PluginJdHpartyCheckPO pluginJdHpartyCheckPO = BeanMapper.map(pluginJdHpartyCheckReqBO, PluginJdHpartyCheckPO.class);
            // regionCode is the second entry of appRegion, so ["A","B"] gives "B". Fewer than two
            // entries throws an index error that surfaces as ZTBusinessException.
            pluginJdHpartyCheckPO.setRegionCode(pluginJdHpartyCheckReqBO.getAppRegion()[1]);
            pluginJdHpartyCheckPO.setCreateTime(new Date());
            pluginJdHpartyCheckPO.setCreateUserId(userId);
            pluginJdHpartyCheckMapper.insertSelective(pluginJdHpartyCheckPO);
            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }


    @Override
    public RspBO handleDelete(final Map pluginJdHpartyCheckMap) throws ZTBusinessException {
        try {
            PluginJdHpartyCheckReqBO pluginJdHpartyCheckReqBO = BeanMapper.map(pluginJdHpartyCheckMap, PluginJdHpartyCheckReqBO.class);
            // Only pluginId is read from the mapped bean, and a missing id is passed to the mapper
            // as null.
            pluginJdHpartyCheckMapper.deleteByPluginId(pluginJdHpartyCheckReqBO.getPluginId());
            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }


}
