/*
 * Manages the per-account token rows of a plugin's refresh check and the Quartz job that refreshes
 * them. Scheduled and manual runs load the plugin's check settings and pass each selected token
 * row to ContainTokenRefreshService.doLogic. start and stop write taskSwitch and add or remove the
 * job named from the plugin info. put, modify and delete upsert or flag rows keyed by the first
 * scheduled plugin and the account id, and checkIn/checkOut set isRunning in bulk. The list view
 * pages token rows from the database and adds each row's remaining cache TTL and latest error text
 * read from the cache.
 */
package com.quanovio.plugin.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.ContainQuartzScheduleManager;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.ContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.service.ContainHpartyCheckService;
import com.quanovio.plugin.task.ContainTokenRefreshTask;
import com.quanovio.plugin.task.refresh.ContainTokenRefreshService;
import com.quanovio.plugin.util.ContainTokenRefreshUtils;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.SqlUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Holds no state apart from injected collaborators, so one Spring singleton serves concurrent
 * requests and every method re-reads what it needs through the mappers.
 */
@Service
public class ContainHpartyCheckServiceImpl implements ContainHpartyCheckService {
    private static final Logger log = LoggerFactory.getLogger(ContainHpartyCheckServiceImpl.class);
    // 排序字段只允许列名字符，排序方向只允许asc/desc，防止SQL注入
    private static final Pattern SORT_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_.]+");
    /**
     * Also checked against the whole string, so only "asc" or "desc" in any letter case passes.
     * "ASC" is accepted; "asc,1" is rejected, and the column is then sorted with no direction.
     */
    private static final Pattern SORT_ORDER_PATTERN = Pattern.compile("(?i)asc|desc");
    @Resource
    private PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;
    @Resource
    private ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;

    /**
     * Wraps the Quartz scheduler. start and stop check, add and remove jobs through it by name.
     */
    @Resource
    ContainQuartzScheduleManager containQuartzScheduleManager;
    /**
     * Performs the refresh for one token row. Every path here that triggers a refresh goes through
     * its doLogic.
     */
    @Autowired
    private ContainTokenRefreshService containTokenRefreshService;
    @Resource
    private PluginAPI pluginAPI;
    /**
     * Only read here. It supplies the cached token data, that entry's remaining expiry, and stored
     * error records for the list view.
     */
    @Resource
    private CacheClient cacheClient;
    // By type: the bean named regionApi is the gateway library's RegionApi.
    @Autowired
    private RegionAPI regionApi;
    /**
     * Supplies the key prefixes for the token cache entry and the error record used in the list
     * view.
     */
    @Autowired
    private ConstantBaseVersion constantBaseVersion;
    /**
     * refresh定时任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO executeAll(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        // Called with a plugin id by the scheduled task. The settings row is loaded once and
        // shared by every doLogic call below.
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = new ContainHpartyCheckTokenPO();
        containHpartyCheckTokenPo.setPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        List<ContainHpartyCheckTokenPO> containHpartyCheckTokenPoS = containHpartyCheckTokenMapper.queryByCond(containHpartyCheckTokenPo);
        // Only rows with isRunning 1 or 2 are refreshed, so rows set to 0 by checkOut or 3 by
        // delete are skipped. The parallel stream runs doLogic concurrently on the common
        // fork-join pool with one shared settings object. An exception thrown for any row
        // propagates out of forEach.
        containHpartyCheckTokenPoS.stream().parallel().filter((containHpartyCheckToken -> 1 == containHpartyCheckToken.getIsRunning() || 2 == containHpartyCheckToken.getIsRunning())).forEach(containToken -> {
            containTokenRefreshService.doLogic(pluginContainHpartyCheckPo, containToken);
        });
        return RspBO.success(true);
    }

    /**
     * refresh后台管理手动执行
     *
     * @param pluginContainHpartyCheckTokenTaskReqBO
     * @return
     */
    @Override
    public RspBO execute(PluginContainHpartyCheckTokenTaskReqBO pluginContainHpartyCheckTokenTaskReqBO) {
        // Manual run for one row, whatever its isRunning value. If the mapper returns null for an
        // unknown id, the next line throws NullPointerException.
        ContainHpartyCheckTokenPO containToken = containHpartyCheckTokenMapper.queryByHpartyCheckTokenId(pluginContainHpartyCheckTokenTaskReqBO.getHpartyCheckTokenId());
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(containToken.getPluginId());
        containTokenRefreshService.doLogic(pluginContainHpartyCheckPo, containToken);
        return RspBO.success(true);
    }

    /**
     * refresh开启定时任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO start(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        // Both branches store taskSwitch 1 before touching the scheduler, so the flag is written
        // even if scheduling then fails.
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
        // start and stop build the job name the same way from the plugin info, which lets stop
        // find the job that start created.
        String jobName = AdminConstants.QuartzJobName.get(pluginRspBo);
        Boolean jobExists = containQuartzScheduleManager.checkJob(jobName);
        if (!jobExists) {
            // 更改taskSwich为开启
            pluginContainHpartyCheckPo.setTaskSwitch(1);
            pluginContainHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginContainHpartyCheckPo);
            containQuartzScheduleManager.addJob(jobName, ContainTokenRefreshTask.class, pluginContainHpartyCheckPo.getRefreshInterval(), pluginContainHpartyCheckPo.getPluginId());
        } else {
            // 更改taskSwich为开启
            pluginContainHpartyCheckPo.setTaskSwitch(1);
            pluginContainHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginContainHpartyCheckPo);
            // An existing job is removed and added again rather than kept, so restarting picks up
            // the refreshInterval just read for the plugin.
            containQuartzScheduleManager.removeJob(jobName);
            containQuartzScheduleManager.addJob(jobName, ContainTokenRefreshTask.class, pluginContainHpartyCheckPo.getRefreshInterval(), pluginContainHpartyCheckPo.getPluginId());
        }
        return RspBO.success(true);
    }

    /**
     * refresh关闭定时任务
     *
     * @param pluginContainHpartyCheckTaskReqBO
     * @return
     */
    @Override
    public RspBO stop(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
        String jobName = AdminConstants.QuartzJobName.get(pluginRspBo);
        Boolean jobExists = containQuartzScheduleManager.checkJob(jobName);
        // taskSwitch is written as 0 in either case. The job is removed only when the scheduler
        // reports it, so stopping an already stopped plugin just rewrites the flag.
        if (jobExists) {
            // 更改taskSwich为关闭
            pluginContainHpartyCheckPo.setTaskSwitch(0);
            pluginContainHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginContainHpartyCheckPo);
            containQuartzScheduleManager.removeJob(jobName);
        } else {
            // 更改taskSwich为关闭
            pluginContainHpartyCheckPo.setTaskSwitch(0);
            pluginContainHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginContainHpartyCheckPo);
        }
        return RspBO.success(true);
    }

    /**
     * 获取refresh管理列表
     *
     * @param pluginContainHpartyCheckTokenReqBO
     * @return
     */
    @Override
    public RspBO getPluginExtInfoList(PluginContainHpartyCheckTokenReqBO pluginContainHpartyCheckTokenReqBO) {
        // Builds the ORDER BY text: a valid sortName, optionally followed by a space and a valid
        // sortOrder, else SqlUtil's default. For sortName create_time and sortOrder DESC the
        // result is "create_time DESC"; with sortOrder "up" it is just "create_time".
        StringBuilder order = new StringBuilder();
        if (pluginContainHpartyCheckTokenReqBO.getSortName() != null
                && SORT_NAME_PATTERN.matcher(pluginContainHpartyCheckTokenReqBO.getSortName()).matches()) {
            order.append(pluginContainHpartyCheckTokenReqBO.getSortName());
            if (pluginContainHpartyCheckTokenReqBO.getSortOrder() != null
                    && SORT_ORDER_PATTERN.matcher(pluginContainHpartyCheckTokenReqBO.getSortOrder()).matches()) {
                order.append(" ");
                order.append(pluginContainHpartyCheckTokenReqBO.getSortOrder());
            }
        } else {
            order.append(SqlUtil.getDefaultOrderBy());
        }
        // PageHelper pages the next MyBatis query run on this thread, so queryByPluginId must
        // follow directly. page.getTotal() is filled by that query and is read when the response
        // is built.
        Page page = PageHelper.startPage(pluginContainHpartyCheckTokenReqBO.getPageNo(),
                pluginContainHpartyCheckTokenReqBO.getPageSize(), order.toString());
        List<ContainHpartyCheckTokenPO> containHpartyCheckTokenPoS = containHpartyCheckTokenMapper.queryByPluginId(pluginContainHpartyCheckTokenReqBO.getPluginId());
        
        // 查询Redis中的最新token信息
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginContainHpartyCheckTokenReqBO.getPluginId());
        List<Long> clusterIds = regionApi.queryByPluginId(pluginContainHpartyCheckTokenReqBO.getPluginId());
        
        for (ContainHpartyCheckTokenPO tokenPo : containHpartyCheckTokenPoS) {
            try {
                if (clusterIds != null && !clusterIds.isEmpty()) {
                    // Only the first cluster id goes into the cache key. With no cluster ids,
                    // every row keeps its database values, and the error lookup is skipped too.
                    Long clusterId = clusterIds.get(0);
                    String redisKey = ContainTokenRefreshUtils.getRedisNodeName(
                            tokenPo, constantBaseVersion.getCONTAIN_TOKEN_HPC(), String.valueOf(clusterId));
                    Object redisValue = cacheClient.get(redisKey);
                    
                    // ObjectUtils.isEmpty treats null and an empty string alike, so either means
                    // no cached token and redisExpiresIn is left unchanged.
                    if (!ObjectUtils.isEmpty(redisValue)) {
                        // 检查token是否有效（rspBodyJson不为空表示有效）
                        boolean hasToken = false;
                        try {
                            com.alibaba.fastjson.JSONObject redisObj = com.alibaba.fastjson.JSON.parseObject(redisValue.toString());
                            // A parsed object whose rspBodyJson is missing or empty counts as no
                            // token, so its TTL is not copied.
                            if (redisObj != null && redisObj.getString("rspBodyJson") != null && !redisObj.getString("rspBodyJson").isEmpty()) {
                                hasToken = true;
                            }
                        } catch (Exception e) {
                            // 解析失败，假设有效
                            hasToken = true;
                        }
                        
                        if (hasToken) {
                            // 获取redis中的剩余过期时间
                            Long ttl = cacheClient.getExpireTimeByKey(redisKey);
                            // Only a TTL from 1 to 1577836800 is copied to redisExpiresIn. Null,
                            // zero, negative or larger values leave the field as it was loaded
                            // from the database.
                            if (ttl != null && ttl > 0 && ttl <= 1577836800L) {
                                // 更新token的过期时间为redis中的剩余过期时间
                                tokenPo.setRedisExpiresIn(ttl);
                            }
                        }
                    }
                    
                    // 检查是否有报错日志
                    String abilityNameAll = pluginRspBO.getPluginId() + "|" + pluginRspBO.getPluginName() + "|" + pluginRspBO.getPluginEname();
                    String containTokenPoAll = tokenPo.getAccId() + "|" + tokenPo.getAccName() + "|" + tokenPo.getOapkey();
                    String baseData = abilityNameAll + "|" + containTokenPoAll;
                    // The key is the upper-cased ABILITY_PLATFORM_ERROR prefix, then "PLUGIN-",
                    // then pluginId|pluginName|pluginEname|accId|accName|oapkey. For plugin 7
                    // named "n"/"e" and account 42 "a" with oapkey "k", the data part is
                    // "7|n|e|42|a|k". Only the prefix is upper-cased, so the stored key's data
                    // part must match in case.
                    String errorKey = constantBaseVersion.getABILITY_PLATFORM_ERROR().toUpperCase(Locale.ROOT) + "plugin-".toUpperCase(Locale.ROOT) + baseData;
                    Object errorObj = cacheClient.get(errorKey);
                    
                    if (!ObjectUtils.isEmpty(errorObj)) {
                        String errorJson = errorObj.toString();
                        try {
                            com.alibaba.fastjson.JSONObject errorJsonObj = com.alibaba.fastjson.JSON.parseObject(errorJson);
                            String errorMsg = null;
                            if (errorJsonObj != null) {
                                // 提取exception.detailMessage（Gson写入异常的字段名）
                                com.alibaba.fastjson.JSONObject exceptionObj = errorJsonObj.getJSONObject("exception");
                                // The shown message comes from exception.detailMessage, then
                                // rspBody, then redisOperation. If none is present, the raw cached
                                // text is kept.
                                if (exceptionObj != null && exceptionObj.getString("detailMessage") != null) {
                                    errorMsg = exceptionObj.getString("detailMessage");
                                }
                                // 如果没有exception.detailMessage，尝试提取rspBody
                                if (errorMsg == null && errorJsonObj.getString("rspBody") != null) {
                                    errorMsg = errorJsonObj.getString("rspBody");
                                }
                                // 如果没有rspBody，尝试提取redisOperation
                                if (errorMsg == null && errorJsonObj.getString("redisOperation") != null) {
                                    errorMsg = errorJsonObj.getString("redisOperation");
                                }
                            }
                            // The raw cached text is used when none of the three fields is present
                            // or the text parses to null.
                            tokenPo.setErrorLog(errorMsg != null ? errorMsg : errorJson);
                        } catch (Exception e) {
                            // JSON解析失败，记录原始内容
                            tokenPo.setErrorLog(errorJson);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one row, such as a null plugin info reached while building the
                // error key, is logged and the loop continues. The page is still returned, with
                // that row left without cache data.
                log.warn("查询Redis信息失败, tokenRecord: {}", tokenPo.getHpartyCheckTokenId(), e);
            }
        }
        
        // Wraps the rows with the request's page size and number and the total counted by
        // PageHelper.
        RspPage rspPage = new RspPage(pluginContainHpartyCheckTokenReqBO.getPageSize(),
                pluginContainHpartyCheckTokenReqBO.getPageNo(), containHpartyCheckTokenPoS, page.getTotal());
        RspBO rspBO = RspBO.success(rspPage);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    @Override
    public ResponseVO put(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO) {
        List<PluginContainHpartyCheckPO> pluginContainHpartyCheckPoS = pluginContainHpartyCheckMapper.queryAllScheduleTask();
        // Rows are keyed to the plugin of the first row from queryAllScheduleTask. If that list is
        // empty, get(0) throws IndexOutOfBoundsException.
        Long pluginId = pluginContainHpartyCheckPoS.get(0).getPluginId();
        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = containHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, containHpartyCheckTokenReqBO.getAccId());
        // 如果存在，则更新
        if (containHpartyCheckTokenPo != null) {
            // The found id is saved before the PO is replaced by the mapped request, so the update
            // still targets that row. put also forces isRunning to 1, putting a row flagged by
            // delete or checkOut back into scheduled runs.
            Long foundId = containHpartyCheckTokenPo.getHpartyCheckTokenId();
            containHpartyCheckTokenPo = BeanMapper.map(containHpartyCheckTokenReqBO, ContainHpartyCheckTokenPO.class);
            containHpartyCheckTokenPo.setHpartyCheckTokenId(foundId);
            containHpartyCheckTokenPo.setUpdateTime(new Date());
            containHpartyCheckTokenPo.setIsRunning(1);
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
            // 如果不存在，则新增
        } else {
            // No row exists for this plugin and account, so a new one is inserted with isRunning 1
            // and its creation time.
            containHpartyCheckTokenPo = BeanMapper.map(containHpartyCheckTokenReqBO, ContainHpartyCheckTokenPO.class);
            containHpartyCheckTokenPo.setPluginId(pluginId);
            containHpartyCheckTokenPo.setCreateTime(new Date());
            containHpartyCheckTokenPo.setAccId(containHpartyCheckTokenReqBO.getAccId());
            containHpartyCheckTokenPo.setAccName(containHpartyCheckTokenReqBO.getAccName());
            containHpartyCheckTokenPo.setIsRunning(1);
            containHpartyCheckTokenMapper.insertSelective(containHpartyCheckTokenPo);
        }
        // The row is read again by plugin and account, so doLogic gets the stored row, including
        // the id of a newly inserted one.
        ContainHpartyCheckTokenPO checkTokenPO = containHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, containHpartyCheckTokenReqBO.getAccId());
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(checkTokenPO.getPluginId());
        containTokenRefreshService.doLogic(pluginContainHpartyCheckPo, checkTokenPO);
        return ResponseVO.success();
    }

    @Override
    public ResponseVO modify(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO) {
        List<PluginContainHpartyCheckPO> pluginContainHpartyCheckPoS = pluginContainHpartyCheckMapper.queryAllScheduleTask();
        // Uses the same first-scheduled-plugin lookup as put, with the same failure when the list
        // is empty.
        Long pluginId = pluginContainHpartyCheckPoS.get(0).getPluginId();

        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = containHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, containHpartyCheckTokenReqBO.getAccId());
        if (containHpartyCheckTokenPo != null) {
            Long foundId = containHpartyCheckTokenPo.getHpartyCheckTokenId();
            containHpartyCheckTokenPo = BeanMapper.map(containHpartyCheckTokenReqBO, ContainHpartyCheckTokenPO.class);
            containHpartyCheckTokenPo.setHpartyCheckTokenId(foundId);
            containHpartyCheckTokenPo.setUpdateTime(new Date());
            // Unlike put, this update path does not force isRunning to 1.
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
        } else {
            containHpartyCheckTokenPo = BeanMapper.map(containHpartyCheckTokenReqBO, ContainHpartyCheckTokenPO.class);
            containHpartyCheckTokenPo.setPluginId(pluginId);
            containHpartyCheckTokenPo.setCreateTime(new Date());
            containHpartyCheckTokenPo.setAccId(containHpartyCheckTokenReqBO.getAccId());
            containHpartyCheckTokenPo.setAccName(containHpartyCheckTokenReqBO.getAccName());
            containHpartyCheckTokenPo.setIsRunning(1);
            containHpartyCheckTokenMapper.insertSelective(containHpartyCheckTokenPo);
        }
        ContainHpartyCheckTokenPO checkTokenPO = containHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, containHpartyCheckTokenReqBO.getAccId());
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(checkTokenPO.getPluginId());
        // A refresh runs right after the change, just as in put.
        containTokenRefreshService.doLogic(pluginContainHpartyCheckPo, checkTokenPO);
        return ResponseVO.success();
    }

    @Override
    public ResponseVO delete(ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO) {
        // 逻辑：删除状态改变，不上报
        List<PluginContainHpartyCheckPO> pluginContainHpartyCheckPoS = pluginContainHpartyCheckMapper.queryAllScheduleTask();
        // Uses the same first-scheduled-plugin lookup. The row is kept, not removed: isRunning 3
        // makes executeAll's filter skip it.
        Long pluginId = pluginContainHpartyCheckPoS.get(0).getPluginId();
        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = containHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, containHpartyCheckTokenReqBO.getAccId());
        // 如果存在，则更新
        if (containHpartyCheckTokenPo != null) {
            containHpartyCheckTokenPo.setUpdateTime(new Date());
            containHpartyCheckTokenPo.setIsRunning(3);
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
        } else {
            // An unknown account is not treated as an error; the call still reports success.
            return ResponseVO.success();
        }
        return ResponseVO.success();
    }

    /**
     * 多个组织进入refresh管理（多个删除重新入列）
     *
     * @param pluginContainHpartyCheckTokenListTaskReqBO
     * RspBO
     */
    @Override
    public RspBO checkIn(PluginContainHpartyCheckTokenListTaskReqBO pluginContainHpartyCheckTokenListTaskReqBO) {
        // Each PO carries only the id and isRunning 1, which puts the rows back into scheduled
        // runs; no refresh starts here. A null id list throws NullPointerException, and a repeated
        // id is simply updated twice.
        pluginContainHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds().forEach(k -> {
            ContainHpartyCheckTokenPO containHpartyCheckTokenPo = new ContainHpartyCheckTokenPO();
           containHpartyCheckTokenPo.setIsRunning(1);
            containHpartyCheckTokenPo.setHpartyCheckTokenId(k);
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
        });
        return RspBO.success(true);
    }

    /**
     * 多个组织移除refresh管理
     *
     * @param pluginContainHpartyCheckTokenListTaskReqBO
     * RspBO
     */
    @Override
    public RspBO checkOut(PluginContainHpartyCheckTokenListTaskReqBO pluginContainHpartyCheckTokenListTaskReqBO) {
        // Sets isRunning 0 for each id, so executeAll skips these rows until checkIn or put sets
        // them to 1 again. execute can still refresh them manually.
        pluginContainHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds().forEach(k -> {
            ContainHpartyCheckTokenPO containHpartyCheckTokenPo = new ContainHpartyCheckTokenPO();
            containHpartyCheckTokenPo.setIsRunning(0);
            containHpartyCheckTokenPo.setHpartyCheckTokenId(k);
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
        });
        return RspBO.success(true);
    }
}
