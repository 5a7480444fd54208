/*
 * Quartz job that re-pushes a message: it takes the SpoolContext from the merged job data, raises
 * its push counter, hands it to the push service, then logs it.
 */
package com.quanovio.plugin.spool.mvc.service.job;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.service.push.SpoolPushService;
import com.quanovio.plugin.spool.utils.SpoolLogUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 重试推送线程
 */
@Component
@DisallowConcurrentExecution
public class RetryPushJob implements Job {

    @Autowired
    private SpoolPushService spoolPushService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        SpoolContext spoolContext = (SpoolContext)  jobExecutionContext.getMergedJobDataMap().get("spoolContext");
        // The counter goes up by one per run before the push, e.g. 1 becomes 2, so the push
        // service receives this attempt's number.
        spoolContext.setSpoolExecCount(spoolContext.getSpoolExecCount() + 1);
        spoolPushService.doService(spoolContext);
        SpoolLogUtil.spoolCtxLog(spoolContext);
    }
}
