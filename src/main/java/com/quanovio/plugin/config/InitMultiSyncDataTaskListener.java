/*
 * At web startup, reads the records returned by queryAllScheduleTask and registers a periodic
 * MultiTokenRefreshTask Quartz job for each record that is both switched on and marked running.
 * Spring calls setServletContext after the @Resource fields are injected, so the mapper and
 * scheduler are ready there, and afterPropertiesSet does nothing. Jobs are named
 * MultiTokenRefreshTask.JOB_PREFIX plus the record's client id, the same naming
 * InitScheduleMultiTaskListener uses.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.vo.MultiHpartyCheckTokenVO;
import com.quanovio.plugin.task.MultiTokenRefreshTask;
import com.quanovio.portalcommon.constant.AdminConstants;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class InitMultiSyncDataTaskListener implements InitializingBean, ServletContextAware {


    public static final Logger log = LogManager.getLogger(InitMultiSyncDataTaskListener.class);

    @Resource
    private MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    @Resource
    private PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;

    @Resource
    QuartzScheduleManager quartzScheduleManager;

    @Override
    public void setServletContext(ServletContext servletContext) {
        List<MultiHpartyCheckTokenVO> multiHpartyCheckTokenVOList = multiHpartyCheckTokenMapper.queryAllScheduleTask();
        for (MultiHpartyCheckTokenVO multiHpartyCheckTokenVO : multiHpartyCheckTokenVOList) {
            // Both checks must pass. A record with its switch equal to AdminConstants.Switch.ON
            // and running flag 1 is scheduled, while switch ON with running flag 0 gets no job
            // here.
            if (multiHpartyCheckTokenVO.getTaskSwitch().equals(AdminConstants.Switch.ON) && multiHpartyCheckTokenVO.getIsRunning().equals(1)) {
                // Keyed by client id with the plugin id as job data, like InitScheduleMultiTaskListener, so
                // a plugin gets one job.
                quartzScheduleManager.addJob(MultiTokenRefreshTask.JOB_PREFIX + multiHpartyCheckTokenVO.getClientId(), MultiTokenRefreshTask.class,
                        multiHpartyCheckTokenVO.getRefreshInterval(), multiHpartyCheckTokenVO.getPluginId());
            }
        }
    }


    /**
     * Empty, because all startup work happens in setServletContext.
     */
    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
