/*
 * Quartz job that retries a message held in the abnormal pool. It reads the shared SpoolContext
 * from the job data and re-runs the business check. Only when that passes does it push the message
 * again and delete its abnormal record. The sub-message delete service and the context log run on
 * every execution.
 */
package com.quanovio.plugin.spool.mvc.service.job;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.service.push.SpoolDelSubMsgService;
import com.quanovio.plugin.spool.mvc.service.push.SpoolMainFlowService;
import com.quanovio.plugin.spool.mvc.service.push.SpoolPushService;
import com.quanovio.plugin.spool.mvc.service.spool.AbnormalSpoolService;
import com.quanovio.plugin.spool.utils.SpoolLogUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 异常池检查线程 
 */

@Component
@DisallowConcurrentExecution
public class RetryCheckJob implements Job {

    @Autowired
    private SpoolMainFlowService spoolMainFlowService;

    @Autowired
    private SpoolPushService spoolPushService;

    @Autowired
    private SpoolDelSubMsgService spoolDelSubMsgService;

    @Autowired
    private AbnormalSpoolService abnormalSpoolService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        // The merged map joins JobDetail and trigger data, with trigger values taking precedence.
        // The context object fetched here is mutated in place below.
        SpoolContext spoolContext = (SpoolContext)  jobExecutionContext.getMergedJobDataMap().get("spoolContext");
        Boolean check = spoolMainFlowService.msgBusiness(spoolContext);
        // Boolean.TRUE.equals treats a null result or a null flag as a failed check, so nothing is
        // pushed.
        if (Boolean.TRUE.equals(check) && Boolean.TRUE.equals(spoolContext.getBusinessCheck())) {
            spoolContext.setDataOrigin("ABNORMAL");
            // 重试次数 == 执行次数
            spoolContext.setAbnormalSpoolExecCount(spoolContext.getAbnormalSpoolExecCount() + 1);
            // The push counter restarts at 1 for each abnormal-pool retry. For example, an
            // abnormal count of 2 becomes 3 while the push count goes back to 1.
            spoolContext.setSpoolExecCount(1);
            spoolContext.setErrorReason(null);
            // 这里只是重新推送消息，不需要查询子订阅
            spoolPushService.doService(spoolContext);
            // 推送完消息以后，删除异常池信息
            abnormalSpoolService.delete(spoolContext, spoolContext.getAbnormalId());
        }
        // 判断下该消息是否在其他池中，不在其读取队列中，直接删除
        spoolDelSubMsgService.doService(spoolContext);
        SpoolLogUtil.spoolCtxLog(spoolContext);
    }
}
