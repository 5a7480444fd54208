/*
 * Registers a scheduled token-refresh job at startup for each stored record that is switched on
 * and marked running. The work happens in setServletContext: it reads every record through the
 * mapper, filters them, and passes the ones that qualify to QuartzScheduleManager with
 * TokenRefreshTask as the job class and the record itself as job data. afterPropertiesSet is
 * empty, so all startup scheduling depends on the servlet context callback.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.vo.HpartyCheckTokenVO;
import com.quanovio.plugin.service.AbilityHpartyCheckHandler;
import com.quanovio.plugin.task.TokenRefreshTask;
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
 * Description:启动执行插件中所有定时任务相关
 *
 */
@Configuration
public class InitScheduleTaskListener implements InitializingBean, ServletContextAware {

    private static final Logger log = LogManager.getLogger(InitScheduleTaskListener.class);

    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @Resource
    QuartzScheduleManager quartzScheduleManager;


    /**
     * Left empty; the job registration lives in setServletContext instead.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        log.debug("开始初始化落地校验插件定时任务");
        // The @Resource fields are already injected here, because Spring calls setServletContext
        // after it populates bean properties and before afterPropertiesSet.
        List<HpartyCheckTokenVO> hpartyCheckTokenVOS = hpartyCheckTokenMapper.queryAllScheduleTask();
        for (HpartyCheckTokenVO hpartyCheckTokenVO : hpartyCheckTokenVOS) {
            // Only records with the switch ON and isRunning equal to 1 get a job. The job is keyed
            // by JOB_NAME_PREFIX and the record id and runs on that record's refreshInterval.
            if (hpartyCheckTokenVO.getTaskSwitch().equals(AdminConstants.Switch.ON)
                    && hpartyCheckTokenVO.getIsRunning().equals(1)) {
                // 创建定时任务
                quartzScheduleManager.addJob(AbilityHpartyCheckHandler.JOB_NAME_PREFIX + hpartyCheckTokenVO.getHpartyCheckTokenId(),
                        TokenRefreshTask.class, hpartyCheckTokenVO.getRefreshInterval(), hpartyCheckTokenVO);
            }
        }
    }
}
