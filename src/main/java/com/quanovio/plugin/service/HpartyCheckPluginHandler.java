/*
 * Acts as the plugin-position handler for the "hpartyCheck" plugin type. It serves a static JSON
 * description of the extension point, stores a plugin's configuration with its append contents,
 * and removes them together with the plugin's token rows and scheduled jobs. It also summarises
 * those token rows into statistics. Every method works through the injected mappers and the
 * schedule manager. Request maps are first converted to PluginHpartyCheckReqBO with BeanMapper,
 * and handleDelete relies on token rows still existing when it builds job names.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.HpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.model.po.HpartyCheckAppendPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginHpartyCheckPO;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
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

/**
 * @Description: hparty会签扩展点存放地方
 */
@Component
@PluginTypeHandlerType(value = "hpartyCheck", position = ExtensionPointPositionEnum.PLUGIN_POSITION)
public class HpartyCheckPluginHandler extends AbstractPluginHandler<Map> {

    private static final Logger log = LogManager.getLogger(HpartyCheckPluginHandler.class);

    /**
     * Classpath JSON file that handleGetInfo reads and returns; nothing is cached, so each request
     * opens the resource again.
     */
    @Value("classpath:static/data/HpartyCheckPlugin.json")
    private Resource extInfoRes;

    @javax.annotation.Resource
    PluginHpartyCheckMapper pluginHpartyCheckMapper;

    @javax.annotation.Resource
    HpartyCheckAppendMapper hpartyCheckAppendMapper;

    @javax.annotation.Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @javax.annotation.Resource
    QuartzScheduleManager quartzScheduleManager;

    /**
     * Reads the whole resource as UTF-8, parses it with fastjson and returns the parsed object
     * unchanged; only an IOException is turned into ZTBusinessException, while a fastjson parse
     * error propagates as its own exception.
     */
    public RspBO handleGetInfo() throws ZTBusinessException {
        log.debug("查询路由插件信息");
        try (InputStream extInfoIn = extInfoRes.getInputStream()) {
            String extIfo = IOUtils.toString(extInfoIn, Charset.forName("UTF-8"));
            Object parse = JSON.parse(extIfo);
            return RspBO.success(parse);
        } catch (IOException e) {
            throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
        }
    }

    @Override
    public RspBO handleAdd(Map pluginHpartyCheckMap) throws ZTBusinessException {
        // Runs before the try block, so any exception from reading the current user id reaches the
        // caller unwrapped.
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            PluginHpartyCheckReqBO pluginHpartyCheckReqBO = BeanMapper.map(pluginHpartyCheckMap, PluginHpartyCheckReqBO.class);
            // Checks the listed request fields before the cron check, the appRegion access and the
            // appendContents loop below use them.
            ValidBatchUtils.isNotEmpty(pluginHpartyCheckReqBO, "appRegion", "clientId", "clientSecret", "userName", "userPassword", "tokenPath", "refreshInterval", "callProtocol", "appendContents");

            //cron表达式校验
            boolean isValid = CronCheckUtil.isValidExpression(pluginHpartyCheckReqBO.getRefreshInterval());
            // An invalid refreshInterval stops the add before anything is written; its message
            // survives the catch below because the rethrown exception reuses e.getMessage().
            if (!isValid) {
                throw new ZTBusinessException("定时任务表达式不合法！");
            }

            Long pluginId = pluginHpartyCheckReqBO.getPluginId();
            PluginHpartyCheckPO pluginHpartyCheckPO = BeanMapper.map(pluginHpartyCheckReqBO, PluginHpartyCheckPO.class);
            // The second element of appRegion becomes the region code, so the array needs at least
            // two entries; with fewer, the index exception is caught and rethrown as
            // ZTBusinessException.
            pluginHpartyCheckPO.setRegionCode(pluginHpartyCheckReqBO.getAppRegion()[1]);
            pluginHpartyCheckPO.setCreateTime(new Date());
            pluginHpartyCheckPO.setCreateUserId(userId);
            pluginHpartyCheckMapper.insertSelective(pluginHpartyCheckPO);

            List<String> appends = pluginHpartyCheckReqBO.getAppendContents();
            List<HpartyCheckAppendPO> hpartyCheckAppendPOS = new ArrayList<>();
            for (String append : appends) {
                HpartyCheckAppendPO hpartyCheckAppendPO = new HpartyCheckAppendPO();
                // Append rows carry the pluginId taken from the request, not a value read back
                // from the inserted configuration row.
                hpartyCheckAppendPO.setPluginId(pluginId);
                hpartyCheckAppendPO.setAppendContent(append);
                hpartyCheckAppendPOS.add(hpartyCheckAppendPO);
            }
            // All append rows are written in one batch, after the configuration row has been
            // inserted.
            hpartyCheckAppendMapper.insertRecords(hpartyCheckAppendPOS);
            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO handleDelete(Map pluginHpartyCheckMap) throws ZTBusinessException {
        try {
            PluginHpartyCheckReqBO pluginHpartyCheckReqBO = BeanMapper.map(pluginHpartyCheckMap, PluginHpartyCheckReqBO.class);
            // Configuration and append rows go first; token rows are queried next and deleted
            // last, because their ids are needed to name the scheduled jobs.
            pluginHpartyCheckMapper.deleteByPluginId(pluginHpartyCheckReqBO.getPluginId());
            hpartyCheckAppendMapper.deleteByPluginId(pluginHpartyCheckReqBO.getPluginId());
            HpartyCheckTokenPO tokenCond = new HpartyCheckTokenPO();
            tokenCond.setPluginId(pluginHpartyCheckReqBO.getPluginId());
            for (HpartyCheckTokenPO tokenPO : hpartyCheckTokenMapper.queryByCond(tokenCond)) {
                // Each token's job is named JOB_NAME_PREFIX followed by its token id, and it is
                // removed by that name before the token rows are deleted.
                quartzScheduleManager.removeJob(AbilityHpartyCheckHandler.JOB_NAME_PREFIX + tokenPO.getHpartyCheckTokenId());
            }
            hpartyCheckTokenMapper.deleteByPluginId(pluginHpartyCheckReqBO.getPluginId());
            return RspBO.success(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * 获取插件统计信息（账号数、最后执行时间、令牌过期时间）
     */
    @Override
    @SuppressWarnings("unchecked")
    public RspBO handleGetPluginStats(Map paramMap) throws ZTBusinessException {
        try {
            // A missing pluginId key or a non-numeric value throws here and ends in the catch,
            // which answers success with null data.
            Long pluginId = Long.parseLong(paramMap.get("pluginId").toString());

            // 1. 查询并统计账号数量
            HpartyCheckTokenPO cond = new HpartyCheckTokenPO();
            cond.setPluginId(pluginId);
            List<HpartyCheckTokenPO> tokens = hpartyCheckTokenMapper.queryByCond(cond);
            Map<String, Object> stats = new HashMap<>();
            // accountCount is the number of token rows for the plugin; a null list counts as 0.
            stats.put("accountCount", tokens != null ? tokens.size() : 0);

            // 2. 获取最晚的更新时间（对应"同步时间"）
            Date latestUpdateTime = null;
            // 3. 获取最早到期的过期时间（对应"令牌过期时间"）
            Date earliestExpireTime = null;
            if (tokens != null) {
                for (HpartyCheckTokenPO token : tokens) {
                    // 统计：取最晚的同步时间，作为当前插件的"同步时间"
                    if (token.getUpdateTime() != null) {
                        // Keeps the latest non-null updateTime across all tokens; rows without one
                        // are skipped, so the value stays null when no row has one.
                        if (latestUpdateTime == null || token.getUpdateTime().after(latestUpdateTime)) {
                            latestUpdateTime = token.getUpdateTime();
                        }
                    }
                    // 统计：取最早到期的过期时间，作为当前插件的"令牌过期时间"
                    if (token.getExpiresIn() != null) {
                        // Keeps the earliest non-null expiresIn, so the single token closest to
                        // expiry decides the plugin's expiry time and status.
                        if (earliestExpireTime == null || token.getExpiresIn().before(earliestExpireTime)) {
                            earliestExpireTime = token.getExpiresIn();
                        }
                    }
                }
            }
            stats.put("lastExecuteTime", latestUpdateTime);
            stats.put("tokenExpireTime", earliestExpireTime);

            // 4. 计算令牌状态
            if (earliestExpireTime != null) {
                Date now = new Date();
                long diff = earliestExpireTime.getTime() - now.getTime();
                long sevenDaysMs = 7 * 24 * 60 * 60 * 1000L; // 7天毫秒数
                // Example: an expiry 3 days ahead gives a diff of about 259,200,000 ms, which is
                // within 604,800,000, so "expiring"; an expiry equal to now gives 0, so "expired";
                // exactly 7 days ahead is still "expiring".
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
            log.error("获取hpartyCheck插件统计信息失败: {}", e.getMessage(), e);
            // Failures are logged and still answered as success with null data rather than thrown.
            return RspBO.success(null);
        }
    }
}
