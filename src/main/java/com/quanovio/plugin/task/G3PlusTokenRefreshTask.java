/*
 * Quartz job that runs one G3Plus token refresh per firing, handing the configuration from its job
 * data and its injected beans to G3PLusTokenRefreshLogic.doLogic.
 */
package com.quanovio.plugin.task;

import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.AbilityPluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.mapper.G3PlusAbilityProvideDeployMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.model.vo.G3PlusHpartyCheckTokenVO;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.config.cluster.AdminClusterConfig;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz will not start this job detail again while a previous run of it is still executing, so
 * two runs of the same job detail cannot overlap.
 */
@DisallowConcurrentExecution
public class G3PlusTokenRefreshTask implements Job {
    private static final Logger logger = LogManager.getLogger(G3PlusTokenRefreshTask.class);
    
    @Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;

    @Resource
    AbilityPluginG3PlusHpartyCheckMapper abilityPluginG3PlusHpartyCheckMapper;

    @Resource
    G3PlusAbilityProvideDeployMapper g3PlusAbilityProvideDeployMapper;

    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;

    @Resource
    G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper;

    @Resource
    CacheClient cacheClient;

    @Resource
    PluginAPI pluginAPI;

    @Autowired
    AdminClusterConfig adminClusterConfig;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // The configuration is read under the key parameterData from the merged map, where trigger
        // data overrides job detail data; a missing entry yields null, and doLogic then fails on
        // it.
        G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO = (G3PlusHpartyCheckTokenVO) jobExecutionContext.getMergedJobDataMap().get("parameterData");
        // Exceptions from doLogic, including its ZTBusinessException, are not caught here and
        // leave execute.
        G3PLusTokenRefreshLogic.doLogic(g3PlusHpartyCheckTokenMapper, abilityPluginG3PlusHpartyCheckMapper, g3PlusAbilityProvideDeployMapper, g3PlusHpartyCheckAppendMapper, cacheClient, g3PlusHpartyCheckTokenVO, pluginAPI);
    }
}
