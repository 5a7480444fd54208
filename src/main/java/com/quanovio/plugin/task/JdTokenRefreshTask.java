/*
 * Quartz job that refreshes every eligible token of one check plugin. It reads the plugin id from
 * the merged job data map, loads that plugin's settings and its token records, and hands each
 * record in state 1 or 2 to JdTokenRefreshLogic.doLogic on a parallel stream. The injected mappers
 * and APIs are passed through unchanged to the refresh logic.
 */
package com.quanovio.plugin.task;

import com.quanovio.plugin.mapper.AbilityPluginJdHpartyCheckMapper;
import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.ZookeeperAPI;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz will not run the same JobDetail twice at once, so a slow refresh round for a plugin does
 * not overlap its next trigger; jobs for other plugins can still run alongside it.
 */
@DisallowConcurrentExecution
public class JdTokenRefreshTask implements Job {

    private final static Logger log = LogManager.getLogger(JdTokenRefreshTask.class);

    /**
     * Job names are this prefix and the plugin's client id, apart from other plugins' jobs in the one scheduler.
     */
    public static final String JOB_PREFIX = "jdHpartyCheck-";

    @Resource
    JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;
    @Resource
    PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;
    @Resource
    AbilityPluginJdHpartyCheckMapper abilityPluginJdHpartyCheckMapper;
    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;
    @Resource
    ZookeeperAPI zookeeperAPI;


    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("开始刷新token");

        // The cast requires the scheduler to have put a Long under "parameterData"; a value of any
        // other type throws ClassCastException here.
        Long pluginId = (Long)jobExecutionContext.getMergedJobDataMap().get("parameterData");
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginId(pluginId);

        // A probe object with only pluginId set serves as the query condition, so the query
        // selects all token records for that plugin.
        JdHpartyCheckTokenPO jdHpartyCheckTokenPO = new JdHpartyCheckTokenPO();
        jdHpartyCheckTokenPO.setPluginId(pluginId);
        List<JdHpartyCheckTokenPO> jdHpartyCheckTokenPOS = jdHpartyCheckTokenMapper.queryByCond(jdHpartyCheckTokenPO);

        // Records are refreshed concurrently. Each call updates only its own token object, while
        // the plugin record, mappers and APIs are shared across threads.
        jdHpartyCheckTokenPOS.stream()
                .parallel()
                .filter(jd -> 1 == jd.getIsRunning()
                       || 2 == jd.getIsRunning()
                )
                .forEach(jdToken ->
                        JdTokenRefreshLogic.doLogic(
                                jdHpartyCheckTokenMapper,
                                abilityPluginJdHpartyCheckMapper,
                                abilityPluginDeployApi,
                                zookeeperAPI,
                                pluginJdHpartyCheckPO,
                                jdToken
                        )
                );
    }
}
