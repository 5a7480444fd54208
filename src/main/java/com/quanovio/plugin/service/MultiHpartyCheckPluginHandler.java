/*
 * Handles the "multiTokenHPC" plugin at the plugin extension point and manages the plugin's own
 * configuration. handleGetInfo returns a bundled JSON descriptor. handleAdd validates a request
 * map and inserts a configuration row, and handleDelete removes configuration by pluginId. These
 * are the rows AbilityMultiHpartyCheckHandler reads through the same mapper when refreshing
 * tokens. handleGetPluginStats sums up the plugin's token rows as an account count, the latest
 * update time, the earliest expiry and an expiry status.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckReqBO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
@PluginTypeHandlerType(
        value = "multiTokenHPC",
        position = ExtensionPointPositionEnum.PLUGIN_POSITION
)
public class MultiHpartyCheckPluginHandler extends AbstractPluginHandler<Map> {
    private static final Logger log = LogManager.getLogger(MultiHpartyCheckPluginHandler.class);
    /**
     * Classpath JSON file that handleGetInfo parses and returns.
     */
    @Value("classpath:static/data/HpartyCheckPlugin.json")
    private Resource extInfoRes;

    @javax.annotation.Resource
    PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    @javax.annotation.Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    /**
     * 查询插件基础信息
     */
    @Override
    public RspBO handleGetInfo() throws ZTBusinessException {
        log.debug("查询路由插件信息");
        // Try-with-resources closes the stream on both paths. Only an IOException from reading
        // becomes a ZTBusinessException; a fastjson parse error passes through as is.
        try (InputStream extInfoIn = this.extInfoRes.getInputStream()) {
            String extIfo = IOUtils.toString(extInfoIn, Charset.forName("UTF-8"));
            Object parse = JSON.parse(extIfo);
            return RspBO.success(parse);
        } catch (IOException e) {
            throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
        }
    }

    @Override
    public RspBO handleAdd(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
        // This is read before the try, so a failure to get the current user is not wrapped like
        // the errors below.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            PluginMultiHpartyCheckReqBO pluginMultiHpartyCheckReqBO = BeanMapper.map(pluginMultiHpartyCheckMap, PluginMultiHpartyCheckReqBO.class);
            // ValidBatchUtils.isNotEmpty checks these field names before anything else. Whatever
            // it throws is caught below and rethrown as ZTBusinessException.
            ValidBatchUtils.isNotEmpty(pluginMultiHpartyCheckReqBO, new String[]{"appRegion", "clientId", "clientSecret", "tokenPath", "refreshInterval", "callProtocol"});

            // refreshInterval must be a cron expression that CronCheckUtil accepts; otherwise the
            // add stops before any row is written.
            boolean isValid = CronCheckUtil.isValidExpression(pluginMultiHpartyCheckReqBO.getRefreshInterval());
            if (!isValid) {
                throw new ZTBusinessException("定时任务表达式不合法！");
            }

            Long pluginId = pluginMultiHpartyCheckReqBO.getPluginId();

            PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = BeanMapper.map(pluginMultiHpartyCheckReqBO, PluginMultiHpartyCheckPO.class);
            // appRegion is an array, and its second element becomes regionCode, so it needs at
            // least two entries. For ["A", "B"] the stored code is "B"; a one-entry array throws
            // ArrayIndexOutOfBoundsException, which ends up as a ZTBusinessException.
            pluginMultiHpartyCheckPO.setRegionCode(pluginMultiHpartyCheckReqBO.getAppRegion()[1]);
            // Creation time and user are set here, not taken from the request map.
            pluginMultiHpartyCheckPO.setCreateTime(new Date());
            pluginMultiHpartyCheckPO.setCreateUserId(userId);
            pluginMultiHpartyCheckMapper.insertSelective(pluginMultiHpartyCheckPO);

            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO handleDelete(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
        try {
            PluginMultiHpartyCheckReqBO pluginMultiHpartyCheckReqBO = BeanMapper.map(pluginMultiHpartyCheckMap, PluginMultiHpartyCheckReqBO.class);
            // Only pluginId from the mapped request is used for the delete.
            pluginMultiHpartyCheckMapper.deleteByPluginId(pluginMultiHpartyCheckReqBO.getPluginId());

            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * 获取多订单核对插件的统计数据
     *
     * @param paramMap 包含pluginId
     * @return 包含accountCount、lastExecuteTime、tokenExpireTime、tokenExpireStatus的Map
     */
    @Override
    public RspBO handleGetPluginStats(Map paramMap) throws ZTBusinessException {
        try {
            // A missing pluginId throws here. Like any failure in this method, it yields a success
            // response with null data instead of an error.
            Long pluginId = Long.parseLong(paramMap.get("pluginId").toString());

            // 查询该插件下所有token记录
            List<MultiHpartyCheckTokenPO> tokens = multiHpartyCheckTokenMapper.queryByPluginId(pluginId);

            Map<String, Object> stats = new HashMap<>();
            // A null list from the mapper counts as zero accounts and skips the loop.
            stats.put("accountCount", tokens != null ? tokens.size() : 0);

            // 提取最新的更新时间和最早的过期时间
            Date latestUpdateTime = null;
            Date earliestExpireTime = null;

            if (tokens != null) {
                for (MultiHpartyCheckTokenPO token : tokens) {
                    // 更新时间取最新的
                    if (token.getUpdateTime() != null &&
                            (latestUpdateTime == null || token.getUpdateTime().after(latestUpdateTime))) {
                        latestUpdateTime = token.getUpdateTime();
                    }
                    // 过期时间取最早的
                    if (token.getExpiresIn() != null &&
                            (earliestExpireTime == null || token.getExpiresIn().before(earliestExpireTime))) {
                        earliestExpireTime = token.getExpiresIn();
                    }
                }
            }

            stats.put("lastExecuteTime", latestUpdateTime);
            stats.put("tokenExpireTime", earliestExpireTime);

            // 计算Token到期状态
            if (earliestExpireTime != null) {
                Date now = new Date();
                long diff = earliestExpireTime.getTime() - now.getTime();
                // 7 days = 604,800,000 ms, and the L suffix makes the final multiplication long.
                // An expiry 3 days away gives a diff of about 259,200,000: positive and within the
                // window, so "expiring". An expiry at or before now gives "expired".
                long sevenDaysMs = 7 * 24 * 60 * 60 * 1000L;
                if (diff <= 0) {
                    stats.put("tokenExpireStatus", "expired");
                } else if (diff <= sevenDaysMs) {
                    stats.put("tokenExpireStatus", "expiring");
                } else {
                    stats.put("tokenExpireStatus", "valid");
                }
            }

            return RspBO.success(stats);
        } catch (Exception e) {
            log.error("获取multiTokenHPC插件统计信息失败: {}", e.getMessage(), e);
            return RspBO.success(null);
        }
    }

}
