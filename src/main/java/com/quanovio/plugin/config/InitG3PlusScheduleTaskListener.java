/*
 * Re-creates the stored token-refresh jobs when Spring hands this bean the servlet context.
 * setServletContext loads every row from the mapper and passes each enabled, running row to the
 * Quartz manager as a G3PlusTokenRefreshTask job. The row's refresh interval is used as the cron
 * expression. afterPropertiesSet does nothing.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.model.vo.G3PlusHpartyCheckTokenVO;
import com.quanovio.plugin.service.AbilityG3PlusHpartyCheckHandler;
import com.quanovio.plugin.task.G3PlusTokenRefreshTask;
import com.quanovio.portalcommon.constant.AdminConstants;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.ServletContextAware;

/**
 * @Description 初始化G3PLUS落地校验插件定时任务
 */
@Configuration
public class InitG3PlusScheduleTaskListener implements InitializingBean, ServletContextAware {

    private static final Logger log = LogManager.getLogger(InitG3PlusScheduleTaskListener.class);

    @Resource
    G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper;

    @Resource
    QuartzScheduleManager quartzG3PlusScheduleManager;

    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        log.info("开始初始化G3PLUS落地校验插件定时任务");

        // Rows are read once, at startup. An empty list schedules nothing.
        List<G3PlusHpartyCheckTokenVO> g3PlusHpartyCheckTokenVOS = g3PlusHpartyCheckTokenMapper.queryAllScheduleTask();

        for (G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO : g3PlusHpartyCheckTokenVOS) {
            // Both getters are dereferenced directly, so a row whose switch or running flag is
            // null throws here and ends the loop. A row whose job name already has a trigger is
            // left unchanged by addJob.
            if (g3PlusHpartyCheckTokenVO.getTaskSwitch().equals(AdminConstants.Switch.ON) && g3PlusHpartyCheckTokenVO.getIsRunning().equals(1)) {
                // The prefixed row id is both the job name and the trigger name. The whole row
                // goes along as the job parameter.
                quartzG3PlusScheduleManager.addJob(AbilityG3PlusHpartyCheckHandler.JOB_NAME_PREFIX + g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), G3PlusTokenRefreshTask.class, g3PlusHpartyCheckTokenVO.getRefreshInterval(), g3PlusHpartyCheckTokenVO);
            }
        }
    }
}
