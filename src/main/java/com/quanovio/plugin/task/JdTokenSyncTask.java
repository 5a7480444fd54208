/*
 * Quartz job that reads a plugin id from the merged job data, runs the JD token check handler,
 * then refreshes tokens for that plugin. Runs of this job never overlap.
 */
package com.quanovio.plugin.task;

import com.quanovio.plugin.service.JdHpartyCheckSyncTokenDataHandler;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 计划任务
 * 定时刷新JD Token参数,保证token在有效期内
 */
@DisallowConcurrentExecution
public class JdTokenSyncTask implements Job {
    private static final Logger log = LoggerFactory.getLogger(JdTokenSyncTask.class);
    @Autowired
    private JdTokenRefresh jdTokenRefresh;
    @Resource
    private JdHpartyCheckSyncTokenDataHandler jdHpartyCheckSyncTokenDataHandler;

    public void execute(JobExecutionContext jobExecutionContext){
        // The cast sits outside the try, so a non-Long value fails the job; a missing key passes
        // null on.
        Long pluginId = (Long) jobExecutionContext.getMergedJobDataMap().get("parameterData");
        try {
            // If this check throws, the refresh below is skipped for this run.
            jdHpartyCheckSyncTokenDataHandler.doLogic();
            //2.扫描过期token
            jdTokenRefresh.doRefresh(pluginId);
        } catch (Exception e){
            e.printStackTrace();
            // Only the message is logged and nothing is rethrown, so Quartz sees the run as
            // normal.
            log.error("定时执行Jd Pin刷新异常！ex:{}",e.getMessage());
        }
    }
}
