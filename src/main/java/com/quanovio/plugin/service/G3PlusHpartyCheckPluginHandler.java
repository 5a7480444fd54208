/*
 * Handles admin actions for the g3PlusHPC plugin: reading its extension point description, saving
 * a plugin configuration, deleting one, and reporting token statistics. handleGetInfo returns the
 * parsed classpath file data/HpartyCheckPlugin.json. handleAdd validates a request map, then
 * writes the plugin row followed by one append row per append content. handleDelete removes the
 * plugin, append and token rows and unschedules each token's refresh job through
 * QuartzScheduleManager, while handleGetPluginStats summarizes the plugin's token rows. The first
 * three turn failures into ZTBusinessException; the stats call logs the error and answers success
 * with null data.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginG3PlusHpartyCheckReqBO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckAppendPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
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
        value = "g3PlusHPC",
        position = ExtensionPointPositionEnum.PLUGIN_POSITION
)
public class G3PlusHpartyCheckPluginHandler extends AbstractPluginHandler<Map> {
    private static final Logger logger = LogManager.getLogger(G3PlusHpartyCheckPluginHandler.class);
    @Value("classpath:data/HpartyCheckPlugin.json")
    private Resource extInfoRes;

    @javax.annotation.Resource
    PluginG3PlusHpartyCheckMapper pluginG3PlusHpartyCheckMapper;

    @javax.annotation.Resource
    G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper;

    @javax.annotation.Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;

    @javax.annotation.Resource
    QuartzScheduleManager quartzG3PlusScheduleManager;

    @Override
    public RspBO handleGetInfo() throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 获取插件中的扩展点");
        logger.debug("查询路由插件信息");
        // try-with-resources closes the classpath stream after reading; a read failure surfaces
        // only as a ZTBusinessException with a fixed message, without the IOException attached.
        try (InputStream extInfoIn = extInfoRes.getInputStream()) {
            String extIfo = IOUtils.toString(extInfoIn, StandardCharsets.UTF_8);
            // JSON.parse returns whatever structure the file holds, object or array, and it is
            // passed on unchanged as the response data.
            Object parse = JSON.parse(extIfo);
            return RspBO.success(parse);
        } catch (IOException e) {
            throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
        }
    }

    @Override
    public RspBO handleAdd(final Map pluginHpartyCheckMap) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 处理插件保存操作");
        // Read before the try block, so a failure parsing the user id escapes without being logged
        // or wrapped like the other errors.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO = BeanMapper.map(pluginHpartyCheckMap, PluginG3PlusHpartyCheckReqBO.class);
            // Runs before the cron check and before any insert, so if it throws, nothing has been
            // written.
            ValidBatchUtils.isNotEmpty(pluginG3PlusHpartyCheckReqBO, "appRegion", "clientId", "clientSecret", "userName", "userPassword", "tokenPath", "refreshInterval", "callProtocol", "appendContents");
            boolean isValid = CronCheckUtil.isValidExpression(pluginG3PlusHpartyCheckReqBO.getRefreshInterval());
            // Thrown inside the try, so the catch below logs it and rethrows a new
            // ZTBusinessException with the same message.
            if (!isValid) {
                throw new ZTBusinessException("定时任务表达式不合法！");
            }
            Long pluginId = pluginG3PlusHpartyCheckReqBO.getPluginId();
            final PluginG3PlusHpartyCheckPO pluginG3PlusHpartyCheckPO = BeanMapper.map(pluginG3PlusHpartyCheckReqBO, PluginG3PlusHpartyCheckPO.class);
            // appRegion is an array and only its second element is stored as the region code; an
            // array shorter than two elements throws ArrayIndexOutOfBoundsException, which the
            // catch turns into a ZTBusinessException.
            pluginG3PlusHpartyCheckPO.setRegionCode(pluginG3PlusHpartyCheckReqBO.getAppRegion()[1]);
            pluginG3PlusHpartyCheckPO.setCreateTime(new Date());
            pluginG3PlusHpartyCheckPO.setCreateUserId(userId);
            pluginG3PlusHpartyCheckMapper.insertSelective(pluginG3PlusHpartyCheckPO);

            List<String> appends = pluginG3PlusHpartyCheckReqBO.getAppendContents();
            List<G3PlusHpartyCheckAppendPO> g3PlusHpartyCheckAppendPOS = new ArrayList<>();
            // Each append row is tagged with pluginId as it came in the request; an empty
            // appendContents list still reaches insertRecords, with zero records.
            for (String append : appends) {
                G3PlusHpartyCheckAppendPO g3PlusHpartyCheckAppendPO = new G3PlusHpartyCheckAppendPO();
                g3PlusHpartyCheckAppendPO.setPluginId(pluginId);
                g3PlusHpartyCheckAppendPO.setAppendContent(append);
                g3PlusHpartyCheckAppendPOS.add(g3PlusHpartyCheckAppendPO);
            }
            g3PlusHpartyCheckAppendMapper.insertRecords(g3PlusHpartyCheckAppendPOS);

            return RspBO.success(null);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Removes the plugin row, then its append rows, then the refresh jobs and rows of its tokens. An
     * exception in one step skips the steps after it.
     */
    @Override
    public RspBO handleDelete(final Map pluginHpartyCheckMap) throws ZTBusinessException {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 处理插件删除操作");
        try {
            PluginG3PlusHpartyCheckReqBO pluginG3PlusHpartyCheckReqBO = BeanMapper.map(pluginHpartyCheckMap, PluginG3PlusHpartyCheckReqBO.class);
            pluginG3PlusHpartyCheckMapper.deleteByPluginId( pluginG3PlusHpartyCheckReqBO.getPluginId());
            g3PlusHpartyCheckAppendMapper.deleteByPluginId(pluginG3PlusHpartyCheckReqBO.getPluginId());
            G3PlusHpartyCheckTokenPO tokenCond = new G3PlusHpartyCheckTokenPO();
            tokenCond.setPluginId(pluginG3PlusHpartyCheckReqBO.getPluginId());
            // Jobs are removed while the token rows still exist, because the job names are built
            // from token ids that the later deleteByPluginId would make unqueryable; for token id
            // 42 the job name is JOB_NAME_PREFIX followed by 42.
            for (G3PlusHpartyCheckTokenPO tokenPO : g3PlusHpartyCheckTokenMapper.queryByCond(tokenCond)) {
                quartzG3PlusScheduleManager.removeJob(AbilityG3PlusHpartyCheckHandler.JOB_NAME_PREFIX + tokenPO.getHpartyCheckTokenId());
            }
            g3PlusHpartyCheckTokenMapper.deleteByPluginId(pluginG3PlusHpartyCheckReqBO.getPluginId());
            return RspBO.success(null);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }

    }

    /**
     * 获取g3PlusHPC插件统计信息
     * 返回字段：accountCount（已接入账号数）、lastExecuteTime（最近执行时间）、tokenExpireTime（令牌到期时间）、tokenExpireStatus（令牌状态）
     */
    @Override
    public RspBO handleGetPluginStats(Map paramMap) throws ZTBusinessException {
        try {
            // A missing pluginId key makes toString throw and a non-numeric value makes parseLong
            // throw; both land in the catch and return success with null data.
            Long pluginId = Long.parseLong(paramMap.get("pluginId").toString());

            // 查询账号数量
            com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO cond = new com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO();
            cond.setPluginId(pluginId);
            List<com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO> tokens =
                    g3PlusHpartyCheckTokenMapper.queryByCond(cond);

            Map<String, Object> stats = new java.util.HashMap<>();
            // A null mapper result counts as zero accounts instead of failing.
            stats.put("accountCount", tokens != null ? tokens.size() : 0);

            // 最近更新时间 = lastExecuteTime，令牌到期时间 = tokenExpireTime
            java.util.Date latestUpdateTime = null;
            java.util.Date earliestExpireTime = null;

            if (tokens != null) {
                // One pass keeps the newest updateTime as lastExecuteTime and the soonest
                // expiresIn as tokenExpireTime, so the status reflects the token that expires
                // first; a token with a null field is skipped for that field only.
                for (com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO token : tokens) {
                    if (token.getUpdateTime() != null) {
                        if (latestUpdateTime == null || token.getUpdateTime().after(latestUpdateTime)) {
                            latestUpdateTime = token.getUpdateTime();
                        }
                    }
                    if (token.getExpiresIn() != null) {
                        if (earliestExpireTime == null || token.getExpiresIn().before(earliestExpireTime)) {
                            earliestExpireTime = token.getExpiresIn();
                        }
                    }
                }
            }

            stats.put("lastExecuteTime", latestUpdateTime);
            stats.put("tokenExpireTime", earliestExpireTime);

            // 计算令牌状态：<=7天 expiring，已过期 expired，>7天 valid
            if (earliestExpireTime != null) {
                java.util.Date now = new java.util.Date();
                long diff = earliestExpireTime.getTime() - now.getTime();
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. A token expiring 3 days from now gives
                // diff 259,200,000, above zero and at most sevenDaysMs, so the status is expiring;
                // one that expired an hour ago gives a negative diff and expired.
                long sevenDaysMs = 7L * 24 * 60 * 60 * 1000;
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
            logger.error("获取g3PlusHPC插件统计信息失败: {}", e.getMessage(), e);
            // Unlike the other handlers, an error here is not rethrown; the caller gets a success
            // response whose data is null.
            return RspBO.success(null);
        }
    }
}
