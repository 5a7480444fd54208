/*
 * Quartz job that runs one token refresh. It reads the refresh configuration from the merged job
 * data under parameterData and passes it to TokenRefreshLogic only when this instance attends the
 * record's region. @DisallowConcurrentExecution stops Quartz from running the same job definition
 * twice at once.
 */
package com.quanovio.plugin.task;

import com.quanovio.plugin.model.vo.HpartyCheckTokenVO;
import com.quanovio.portalcommon.service.RefreshTokenPath;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class TokenRefreshTask implements Job {
    private static final Logger log = LoggerFactory.getLogger(TokenRefreshTask.class);
    @Autowired
    private RefreshTokenPath refreshTokenPath;
    @Autowired
    private TokenRefreshLogic tokenRefreshLogic;
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
//        1.获取调度器传入的参数，HpartyCheckToken配置
        HpartyCheckTokenVO hpartyCheckTokenVO = (HpartyCheckTokenVO) jobExecutionContext.getMergedJobDataMap().get("parameterData");
//        2.在此处直接过滤不属于自己的刷新任务
        if(Boolean.TRUE.equals(refreshTokenPath.getAttendStatus(hpartyCheckTokenVO.getRegionCode()))){
            tokenRefreshLogic.doLogic(hpartyCheckTokenVO);
        }
    }
}
