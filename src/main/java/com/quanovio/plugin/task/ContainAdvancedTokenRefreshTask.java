package com.quanovio.plugin.task;

import com.quanovio.plugin.mapper.ContainTokenAdvancedRefreshMapper;
import com.quanovio.plugin.model.po.ContainTokenAdvancedRefreshPo;
import com.quanovio.plugin.service.ContainHpartyCheckService;
import com.quanovio.plugin.task.refresh.ContainAdvancedTokenRefreshService;
import com.quanovio.portalcommon.constant.AdminConstants;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz will not start this job again for the same job key while an earlier run of it is still
 * executing.
 */
@DisallowConcurrentExecution
public class ContainAdvancedTokenRefreshTask implements Job {

    private static final Logger log = LoggerFactory.getLogger(ContainAdvancedTokenRefreshTask.class);

    @Resource
    private ContainTokenAdvancedRefreshMapper containTokenAdvancedRefreshMapper;

    @Autowired
    private ContainHpartyCheckService containHpartyCheckService;

    @Autowired
    private ContainAdvancedTokenRefreshService containAdvancedTokenRefreshService;

    /**
     * JobDataMap 中的 parameterData 形如 "{pluginId}-Advanced..."，从中取出 pluginId
     * @param jobExecutionContext
     * @throws JobExecutionException
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String advancedJobName = String.valueOf(jobExecutionContext.getMergedJobDataMap().get("parameterData"));

        // The text before the first "-Advanced" must parse as a Long. For example, "15-Advanced"
        // gives pluginId 15; anything else makes Long.valueOf throw NumberFormatException.
        Long pluginId = Long.valueOf(advancedJobName.split("-Advanced")[0]);
        ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo = containTokenAdvancedRefreshMapper.selectAllByPluginId(pluginId);
        // Only a record whose switch equals ON is refreshed. Any other value ends the run without
        // a remote call.
        if (containTokenAdvancedRefreshPo.getTaskSwitch().equals(AdminConstants.Switch.ON)){
            containAdvancedTokenRefreshService.doLogic(containTokenAdvancedRefreshPo, containHpartyCheckService);
        }
    }
}
