/*
 * Handles the plugin side of the containTokenHPC type. It serves the static extension-point
 * description and creates a plugin config after checking the required fields and the cron
 * expression. It also tears a plugin down and builds token statistics. Deletion first removes the
 * refresh job and the advanced-pull Quartz job, whose names come from the plugin info, and then
 * deletes the config, token and advanced-pull rows by pluginId. Statistics are computed in memory
 * from the plugin's token rows.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.ContainQuartzScheduleManager;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.ContainTokenAdvancedRefreshMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckReqBO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * hparty 审计插件父节点Handler
 *
 */
@Slf4j
@Component
@PluginTypeHandlerType(value = "containTokenHPC", position = ExtensionPointPositionEnum.PLUGIN_POSITION)
public class ContainHpartyCheckPluginBaseHandler extends AbstractPluginHandler<Map> {

	/**
	 * Static JSON that handleGetInfo parses and returns; the resource is read again on every call.
	 */
	@Value("classpath:static/data/HpartyCheckPlugin.json")
	private Resource extInfoRes;

	@javax.annotation.Resource
	PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;
	@javax.annotation.Resource
	ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;
	@javax.annotation.Resource
	ContainTokenAdvancedRefreshMapper containTokenAdvancedRefreshMapper;
	@javax.annotation.Resource
	ContainQuartzScheduleManager containQuartzScheduleManager;
	@javax.annotation.Resource
	PluginAPI pluginAPI;

	@Override
	public RspBO handleGetInfo() throws ZTBusinessException {
		log.debug("查询路由插件信息");
		// Try-with-resources closes the stream whether reading succeeds or fails; an IOException
		// becomes a ZTBusinessException with a fixed message and no cause.
		try (InputStream extInfoIn = extInfoRes.getInputStream()) {
			String extIfo = IOUtils.toString(extInfoIn, Charset.forName("UTF-8"));
			Object parse = JSONObject.parse(extIfo);
			return RspBO.success(parse);
		} catch (IOException e) {
			throw new ZTBusinessException("获取route-plugin插件扩展点数据异常");
		}
	}

	@Override
	public RspBO handleAdd(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
		// Read outside the try, so a missing or non-numeric user id escapes without the wrapping
		// below.
		Long userId = Long.valueOf(UserHolder.getUserId());
		try {
			PluginContainHpartyCheckReqBO pluginContainHpartyCheckReqBO = BeanMapper.map(pluginMultiHpartyCheckMap, PluginContainHpartyCheckReqBO.class);
			// Checks of the other PLUGIN-position handler (ContainHpartyCheckPluginHandler), one handler for the host.
			ValidBatchUtils.isNotEmpty(pluginContainHpartyCheckReqBO, new String[]{"tokenHeader", "refreshInterval", "callProtocol"});
			// refreshInterval is validated as a cron expression, and only after the required-field
			// check has passed.
			if (!CronCheckUtil.isValidExpression(pluginContainHpartyCheckReqBO.getRefreshInterval())) {
				throw new ZTBusinessException("定时任务表达式不合法！");
			}
			PluginContainHpartyCheckPO pluginContainHpartyCheckPo = BeanMapper.map(pluginContainHpartyCheckReqBO, PluginContainHpartyCheckPO.class);
			// Creation time and creating user are set on the server side after mapping, so they do
			// not depend on the request map.
			pluginContainHpartyCheckPo.setCreateTime(new Date());
			pluginContainHpartyCheckPo.setCreateUserId(userId);
			pluginContainHpartyCheckMapper.insertSelective(pluginContainHpartyCheckPo);
			return RspBO.success(null);
		} catch (Exception e){
			// This catch also rewraps the ZTBusinessException thrown for a bad cron expression,
			// keeping its message.
			log.error(e.getMessage(), e);
			throw new ZTBusinessException(e.getMessage());
		}
	}

	@Override
	public RspBO handleDelete(Map pluginMultiHpartyCheckMap) throws ZTBusinessException {
		try {
			// The plugin's refresh and advanced-pull jobs are stopped, then its config, all tokens
			// and the advanced-pull row under the same pluginId are removed. A missing pluginId key
			// throws NullPointerException, which is wrapped.
			Long pluginId = Long.parseLong(pluginMultiHpartyCheckMap.get("pluginId").toString());
			// The job name is looked up from the plugin info; the advanced-pull job uses the same
			// name with the suffix -Advanced.
			String jobName = AdminConstants.QuartzJobName.get(pluginAPI.getPluginInfo(pluginId));
			containQuartzScheduleManager.removeJob(jobName);
			containQuartzScheduleManager.removeJob(jobName + "-" + "Advanced");
			pluginContainHpartyCheckMapper.deleteByPluginId(pluginId);
			containHpartyCheckTokenMapper.deleteByPluginId(pluginId);
			containTokenAdvancedRefreshMapper.deleteByPluginId(pluginId);
			return RspBO.success(null);
		} catch (Exception e){
			log.error(e.getMessage(), e);
			throw new ZTBusinessException(e.getMessage());
		}
	}

	@Override
	public RspBO handleGetPluginStats(Map paramMap) throws ZTBusinessException {
		try {
			Long pluginId = Long.parseLong(paramMap.get("pluginId").toString());

			// 查询该插件下的所有 token
			java.util.List<com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO> tokens =
				containHpartyCheckTokenMapper.queryByPluginId(pluginId);

			// accountCount, lastExecuteTime and tokenExpireTime are always put, possibly as null;
			// tokenExpireStatus is put only when some token has an expiry.
			java.util.Map<String, Object> stats = new java.util.HashMap<>();

			// 1. 总共使用账号数（token数量）
			stats.put("accountCount", tokens != null ? tokens.size() : 0);

			// 2. 找出最后一次更新时间（任务执行时间的近似值）
			java.util.Date latestUpdateTime = null;
			// Tokens with a null updateTime or expiresIn are skipped for that value, so both
			// results stay null if no token has one.
			java.util.Date earliestExpireTime = null;

			if (tokens != null) {
				for (com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO token : tokens) {
					// 找最晚的更新时间
					if (token.getUpdateTime() != null &&
						(latestUpdateTime == null || token.getUpdateTime().after(latestUpdateTime))) {
						latestUpdateTime = token.getUpdateTime();
					}
					// 找最早的过期时间
					if (token.getExpiresIn() != null &&
						(earliestExpireTime == null || token.getExpiresIn().before(earliestExpireTime))) {
						earliestExpireTime = token.getExpiresIn();
					}
				}
			}

			// 任务最后执行时间使用最晚的更新时间
			stats.put("lastExecuteTime", latestUpdateTime);

			// 3. Token有效期：使用最早的过期时间
			stats.put("tokenExpireTime", earliestExpireTime);

			// 判断过期状态
			if (earliestExpireTime != null) {
				java.util.Date now = new java.util.Date();
				long diff = earliestExpireTime.getTime() - now.getTime();
				// Seven days is 604,800,000 ms. For example, if the earliest expiry is three days
				// ahead, diff is about 259,200,000, which is classed as expiring.
				long sevenDaysMs = 7L * 24 * 60 * 60 * 1000;

				// A diff of exactly zero counts as expired, and exactly seven days still counts as
				// expiring.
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
			// Failures, such as a missing pluginId, are logged and answered as success with null
			// data, so callers must read null as no stats.
			log.error("获取containTokenHPC插件统计信息失败: {}", e.getMessage(), e);
			// 发生异常时返回成功但stats为null
			return RspBO.success(null);
		}
	}
}
