/*
 * Manages one plugin's token rows, one per organisation, and the scheduled job that refreshes
 * them. The plugin-level row comes from pluginMultiHpartyCheckMapper and the per-organisation
 * token rows come from multiHpartyCheckTokenMapper. Every refresh path passes the same injected
 * collaborators to MultiTokenRefreshLogic.doLogic. start and stop set taskSwitch on the plugin row
 * and add or remove a Quartz job named JOB_PREFIX plus the client id. put, modify and delete take
 * the plugin from the first scheduled-task row and then write or flag the token for the caller's
 * orgId, while checkIn and checkOut set isRunning for a list of token ids.
 */
package com.quanovio.plugin.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.AbilityPluginMultiHpartyCheckMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.MultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.plugin.service.MultiHpartyCheckService;
import com.quanovio.plugin.task.MultiTokenRefreshLogic;
import com.quanovio.plugin.task.MultiTokenRefreshTask;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.SqlUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiHpartyCheckServiceImpl implements MultiHpartyCheckService {
    private Logger log = LogManager.getLogger(MultiHpartyCheckServiceImpl.class);

    @Resource
    private PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    @Resource
    private MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;
    @Resource
    private AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper;

    /**
     * abilityPluginDeployApi, quartz aside, together with cacheClient, pluginAPI and
     * constantBaseVersion, is never called directly in this class; these are only handed through
     * to MultiTokenRefreshLogic.doLogic.
     */
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    /**
     * Owns the Quartz jobs that start and stop add and remove; a job is looked up by JOB_PREFIX
     * plus the plugin row's clientId.
     */
    @Resource
    QuartzScheduleManager quartzScheduleManager;

    @Autowired
    PubSubRedisBaseClient pubSubRedisBaseClient;

    @Resource
    CacheClient cacheClient;

    @Resource
    PluginAPI pluginAPI;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    /**
     * Refreshes every token of the requested plugin whose isRunning is 1 or 2; tokens with any
     * other value, such as 0 set by checkOut or 3 set by delete, are skipped.
     */
    @Override
    public RspBO executeAll(PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {
        // The plugin row is read once and the same object is shared by every token's doLogic call.
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(pluginMultiHpartyCheckTaskReqBO.getPluginId());
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
        multiHpartyCheckTokenPO.setPluginId(pluginMultiHpartyCheckTaskReqBO.getPluginId());
        // queryByCond gets a probe with only pluginId set, so the plugin id is the only filter
        // here.
        List<MultiHpartyCheckTokenPO> multiHpartyCheckTokenPOS = multiHpartyCheckTokenMapper.queryByCond(multiHpartyCheckTokenPO);
        // The parallel stream runs doLogic for several tokens at once on the common fork-join
        // pool, so the shared mappers and clients are used concurrently. forEach returns only
        // after all tokens are done, and an exception from any one of them reaches the caller.
        multiHpartyCheckTokenPOS.stream().parallel().filter(multiHpartyCheckToken -> 1 == multiHpartyCheckToken.getIsRunning() || 2 == multiHpartyCheckToken.getIsRunning()
        ).forEach(multiToken -> MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper, abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion, pluginMultiHpartyCheckPO, multiToken, cacheClient, pluginAPI));
        // TRUE is returned whenever no exception escaped; it carries no per-token result.
        return RspBO.success(Boolean.TRUE);
    }

    /**
     * Refreshes one token chosen by id, with no isRunning check, so even a token that checkOut or
     * delete has flagged is processed.
     */
    @Override
    public RspBO execute(PluginMultiHpartyCheckTokenTaskReqBO pluginMultiHpartyCheckTokenTaskReqBO) {
        MultiHpartyCheckTokenPO multiToken = multiHpartyCheckTokenMapper.queryByHpartyCheckTokenId(pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenId());
        // The plugin row is taken from the token's own pluginId, so the request needs only the
        // token id.
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(multiToken.getPluginId());

        MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper, abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion, pluginMultiHpartyCheckPO, multiToken, cacheClient, pluginAPI);

        return RspBO.success(Boolean.TRUE);
    }

    /**
     * Switches the plugin's refresh job on. taskSwitch is set to 1 in both branches, and the job
     * is always registered with the plugin row's current refreshInterval.
     */
    @Override
    public RspBO start(PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(pluginMultiHpartyCheckTaskReqBO.getPluginId());
        Boolean jobExists = quartzScheduleManager.checkJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId());
        if (!jobExists) {
            pluginMultiHpartyCheckPO.setTaskSwitch(1);
            pluginMultiHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginMultiHpartyCheckPO);
            // The plugin id is given to addJob together with the job class, so the scheduled run
            // can tell which plugin to refresh.
            quartzScheduleManager.addJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId(), MultiTokenRefreshTask.class, pluginMultiHpartyCheckPO.getRefreshInterval(), pluginMultiHpartyCheckPO.getPluginId());
        } else {
            pluginMultiHpartyCheckPO.setTaskSwitch(1);
            pluginMultiHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginMultiHpartyCheckPO);
            // An existing job is removed before it is added again, so calling start on a running
            // plugin reschedules it with the stored refreshInterval instead of keeping the old
            // one.
            quartzScheduleManager.removeJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId());
            quartzScheduleManager.addJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId(), MultiTokenRefreshTask.class, pluginMultiHpartyCheckPO.getRefreshInterval(), pluginMultiHpartyCheckPO.getPluginId());
        }

        return RspBO.success(Boolean.TRUE);
    }

    /**
     * Switches the plugin's refresh job off. taskSwitch is set to 0 in both branches, and
     * removeJob is called only when checkJob found the job.
     */
    @Override
    public RspBO stop(PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(pluginMultiHpartyCheckTaskReqBO.getPluginId());
        Boolean jobExists = quartzScheduleManager.checkJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId());
        if (jobExists) {
            pluginMultiHpartyCheckPO.setTaskSwitch(0);
            pluginMultiHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginMultiHpartyCheckPO);
            quartzScheduleManager.removeJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId());
        } else {
            pluginMultiHpartyCheckPO.setTaskSwitch(0);
            pluginMultiHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginMultiHpartyCheckPO);
        }

        return RspBO.success(Boolean.TRUE);
    }

    /**
     * Returns one page of the plugin's token rows, with a sort order built from the request.
     */
    @Override
    public RspBO getPluginExtInfoList(PluginMultiHpartyCheckTokenReqBO pluginMultiHpartyCheckTokenReqBO) {
        StringBuilder order = new StringBuilder();
        // The sort column is used only if it has at least one character and every character is a
        // letter, digit, underscore or dot. For example, "create_time" is accepted, while a value
        // containing a space or comma falls through to SqlUtil's default order.
        if (pluginMultiHpartyCheckTokenReqBO.getSortName() != null && pluginMultiHpartyCheckTokenReqBO.getSortName().matches("[A-Za-z0-9_.]+")) {
            order.append(pluginMultiHpartyCheckTokenReqBO.getSortName());
            // The direction is appended only for asc or desc in any case. For example, sortName
            // "create_time" with sortOrder "DESC" gives "create_time DESC", and with sortOrder
            // "up" it gives just "create_time".
            if ("asc".equalsIgnoreCase(pluginMultiHpartyCheckTokenReqBO.getSortOrder()) || "desc".equalsIgnoreCase(pluginMultiHpartyCheckTokenReqBO.getSortOrder())) {
                order.append(" ").append(pluginMultiHpartyCheckTokenReqBO.getSortOrder());
            }
        } else {
            // 默认排序
            order.append(SqlUtil.getDefaultOrderBy());
        }

        // PageHelper applies startPage to the next query run on this thread, so queryByPluginId
        // must stay directly after this call for paging, ordering and the total to take effect.
        Page page = PageMethod.startPage(pluginMultiHpartyCheckTokenReqBO.getPageNo(), pluginMultiHpartyCheckTokenReqBO.getPageSize(), order.toString());
        List<MultiHpartyCheckTokenPO> multiHpartyCheckTokenPOS = multiHpartyCheckTokenMapper.queryByPluginId(pluginMultiHpartyCheckTokenReqBO.getPluginId());
        // The total comes from the Page object filled in by that query, not from the size of the
        // returned list.
        RspPage rspPage = new RspPage(pluginMultiHpartyCheckTokenReqBO.getPageSize(), pluginMultiHpartyCheckTokenReqBO.getPageNo(), multiHpartyCheckTokenPOS, page.getTotal());
        RspBO rspBO = RspBO.success(rspPage);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * Creates or updates the caller's token and then refreshes it at once. The plugin is taken
     * from the first row of queryAllScheduleTask, and get(0) throws IndexOutOfBoundsException when
     * that list is empty.
     */
    @Override
    public ResponseVO put(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        List<PluginMultiHpartyCheckPO> pluginMultiHpartyCheckPOS = pluginMultiHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginMultiHpartyCheckPOS.get(0).getPluginId();
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = multiHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, multiHpartyCheckTokenReqBO.getOrgId());
        if (multiHpartyCheckTokenPO != null) {
            multiHpartyCheckTokenPO.setUpdateTime(new Date());
            multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
            multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());
            multiHpartyCheckTokenPO.setCompanyName(multiHpartyCheckTokenReqBO.getCompanyName());
            // In the update branch isRunning is reset to 1, which puts a token that checkOut or
            // delete had flagged back into executeAll's filter.
            multiHpartyCheckTokenPO.setIsRunning(1);
            multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        } else {
            multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
            multiHpartyCheckTokenPO.setPluginId(pluginId);
            multiHpartyCheckTokenPO.setCreateTime(new Date());
            multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
            multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());
            multiHpartyCheckTokenPO.setOrgId(multiHpartyCheckTokenReqBO.getOrgId());
            multiHpartyCheckTokenPO.setCompanyName(multiHpartyCheckTokenReqBO.getCompanyName());
            multiHpartyCheckTokenPO.setIsRunning(1);
            multiHpartyCheckTokenMapper.insertSelective(multiHpartyCheckTokenPO);
        }

        // The row is read again after the update or insert so that doLogic gets the persisted
        // record, including the id that insertSelective leaves to the database.
        MultiHpartyCheckTokenPO multiToken = multiHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, multiHpartyCheckTokenReqBO.getOrgId());
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(multiToken.getPluginId());


        MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper, abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion, pluginMultiHpartyCheckPO, multiToken, cacheClient, pluginAPI);

        return ResponseVO.success();
    }

    /**
     * Same lookup and write as put, except the update branch leaves isRunning unchanged; only a
     * newly inserted row gets isRunning 1. The token is refreshed right after, whatever its
     * isRunning value.
     */
    @Override
    public ResponseVO modify(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        List<PluginMultiHpartyCheckPO> pluginMultiHpartyCheckPOS = pluginMultiHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginMultiHpartyCheckPOS.get(0).getPluginId();
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = multiHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, multiHpartyCheckTokenReqBO.getOrgId());
        if (multiHpartyCheckTokenPO != null) {
            multiHpartyCheckTokenPO.setUpdateTime(new Date());
            multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
            multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());
            multiHpartyCheckTokenPO.setCompanyName(multiHpartyCheckTokenReqBO.getCompanyName());
            multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        } else {
            multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
            multiHpartyCheckTokenPO.setPluginId(pluginId);
            multiHpartyCheckTokenPO.setCreateTime(new Date());
            multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
            multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());
            multiHpartyCheckTokenPO.setOrgId(multiHpartyCheckTokenReqBO.getOrgId());
            multiHpartyCheckTokenPO.setCompanyName(multiHpartyCheckTokenReqBO.getCompanyName());
            multiHpartyCheckTokenPO.setIsRunning(1);
            multiHpartyCheckTokenMapper.insertSelective(multiHpartyCheckTokenPO);
        }

        MultiHpartyCheckTokenPO multiToken = multiHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, multiHpartyCheckTokenReqBO.getOrgId());
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(multiToken.getPluginId());

        MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper, abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion, pluginMultiHpartyCheckPO, multiToken, cacheClient, pluginAPI);

        return ResponseVO.success();
    }

    /**
     * Flags the caller's token by setting isRunning to 3, which executeAll's filter skips; the row
     * is not removed. If no token matches, nothing is written and success is still returned.
     */
    @Override
    public ResponseVO delete(MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        List<PluginMultiHpartyCheckPO> pluginMultiHpartyCheckPOS = pluginMultiHpartyCheckMapper.queryAllScheduleTask();
        Long pluginId = pluginMultiHpartyCheckPOS.get(0).getPluginId();
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = multiHpartyCheckTokenMapper.queryByPluginIdAndOrgid(pluginId, multiHpartyCheckTokenReqBO.getOrgId());
        if (multiHpartyCheckTokenPO != null) {
            multiHpartyCheckTokenPO.setUpdateTime(new Date());
            multiHpartyCheckTokenPO.setIsRunning(3);
            multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        }
        return ResponseVO.success();
    }

    /**
     * For each id, an update is issued through a new PO that holds only that id and isRunning 1,
     * so the token becomes eligible for executeAll again. No existence check is made first.
     */
    @Override
    public RspBO checkIn(PluginMultiHpartyCheckTokenListTaskReqBO pluginMultiHpartyCheckTokenListTaskReqBO) {
        pluginMultiHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds().stream().forEach(k -> {
            MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
            multiHpartyCheckTokenPO.setIsRunning(1);
            multiHpartyCheckTokenPO.setHpartyCheckTokenId(k);
            multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        });
        return RspBO.success(Boolean.TRUE);
    }

    /**
     * Same per-id update as checkIn but with isRunning 0, which leaves the token out of
     * executeAll's refresh.
     */
    @Override
    public RspBO checkOut(PluginMultiHpartyCheckTokenListTaskReqBO pluginMultiHpartyCheckTokenListTaskReqBO) {
        pluginMultiHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds().stream().forEach(k -> {
            MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
            multiHpartyCheckTokenPO.setIsRunning(0);
            multiHpartyCheckTokenPO.setHpartyCheckTokenId(k);
            multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        });
        return RspBO.success(Boolean.TRUE);
    }
}
