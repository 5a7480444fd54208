/*
 * Refreshes the stored tokens of one plugin as a Quartz job. Each run reads the plugin id from the
 * merged job data and loads that plugin's configuration row. It then queries the plugin's token
 * records, keeps those with status 1 or 2, and passes each to MultiTokenRefreshLogic.doLogic,
 * which updates the database row and cache for that record.
 */
package com.quanovio.plugin.task;

import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.AbilityPluginMultiHpartyCheckMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.cluster.AdminClusterConfig;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * multi 二方授权token刷新
 */
@DisallowConcurrentExecution
public class MultiTokenRefreshTask implements Job {

    private final static Logger log = LogManager.getLogger(MultiTokenRefreshTask.class);

    /**
     * Job names are this prefix and the plugin's client id, apart from other plugins' jobs in the one scheduler.
     */
    public static final String JOB_PREFIX = "multiTokenHPC-";

    /**
     * These injected collaborators are handed to doLogic as arguments on every call, because the
     * refresh logic lives in static methods and holds no state of its own.
     */
    @Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    @Resource
    PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    @Resource
    AbilityPluginMultiHpartyCheckMapper abilityPluginMultiHpartyCheckMapper;

    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;

    @Resource
    CacheClient cacheClient;

    @Resource
    PluginAPI pluginAPI;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Autowired
    AdminClusterConfig adminClusterConfig;

    /**
     * With DisallowConcurrentExecution, Quartz starts no second run of this job detail until this
     * method returns. Because forEach on a parallel stream blocks until every element is done,
     * that wait covers all record refreshes.
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // parameterData 中存放该任务对应的插件id
        Long pluginId = (Long) jobExecutionContext.getMergedJobDataMap().get("parameterData");
        // One configuration row is loaded and shared by every token record of this plugin.
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryByPluginId(pluginId);
        // 查询该插件下的token记录
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
        // The probe object carries only the plugin id. The status check in the stream below then
        // runs in memory on whatever records the query returns.
        multiHpartyCheckTokenPO.setPluginId(pluginId);
        // 过滤条件：运行中或刷新失败状态
        List<MultiHpartyCheckTokenPO> multiHpartyCheckTokenPOS = multiHpartyCheckTokenMapper.queryByCond(multiHpartyCheckTokenPO);
        // Records run concurrently on the common fork-join pool. An exception thrown out of
        // doLogic stops the remaining records.
        multiHpartyCheckTokenPOS.parallelStream().
                filter(multi -> 1 == multi.getIsRunning() || 2 == multi.getIsRunning()).
                forEach(multiTokenPO -> MultiTokenRefreshLogic.doLogic(multiHpartyCheckTokenMapper,
                        abilityPluginMultiHpartyCheckMapper, abilityPluginDeployApi, constantBaseVersion,
                        pluginMultiHpartyCheckPO, multiTokenPO, cacheClient, pluginAPI));
    }

}
