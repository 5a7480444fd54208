package com.quanovio.plugin.task;

import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.task.refresh.ContainTokenRefreshService;
import com.quanovio.portalcommon.util.ExecutorProcessPool;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz keeps runs of one job key from overlapping, but the refresh work is handed to a pool, so
 * it can outlast this run.
 */
@DisallowConcurrentExecution
public class ContainTokenRefreshTask implements Job {

    private static final Logger log = LoggerFactory.getLogger(ContainTokenRefreshTask.class);

    @Resource
    ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;
    @Resource
    PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;

    @Autowired
    private ContainTokenRefreshService containTokenRefreshService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        // parameterData must already be a Long here; any other type makes this cast throw
        // ClassCastException.
        Long pluginId = (Long) jobExecutionContext.getMergedJobDataMap().get("parameterData");
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryByPluginId(pluginId);
        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = new ContainHpartyCheckTokenPO();
        containHpartyCheckTokenPo.setPluginId(pluginId);
        List<ContainHpartyCheckTokenPO> containHpartyCheckTokenPoList = containHpartyCheckTokenMapper.queryByCond(containHpartyCheckTokenPo);
        // Only tokens whose isRunning is 1 or 2 are refreshed.
        containHpartyCheckTokenPoList = containHpartyCheckTokenPoList.stream().parallel()
                .filter(contain -> 1 == contain.getIsRunning() || 2 == contain.getIsRunning())
                .collect(Collectors.toList());
        for (ContainHpartyCheckTokenPO containTokenPo : containHpartyCheckTokenPoList) {
            // Each token gets its own task, and all tasks share the same plugin check record.
            Runnable run = () -> {
                containTokenRefreshService.doLogic(pluginContainHpartyCheckPo, containTokenPo);
            };
            // execute returns without waiting, so exceptions thrown inside these tasks never reach
            // Quartz.
            ExecutorProcessPool.getInstance().executeByCustomThread(run);
        }
    }

}
