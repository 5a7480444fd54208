/*
 * At web startup, loads the plugin check records from queryAllScheduleTask and registers a
 * periodic MultiTokenRefreshTask Quartz job for each record whose task switch is on, logging
 * before and after the pass. The work runs in setServletContext, which Spring calls after the
 * mapper and scheduler fields are injected, and afterPropertiesSet is empty.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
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
public class InitScheduleMultiTaskListener implements InitializingBean, ServletContextAware {

    private static final Logger log = LogManager.getLogger(InitScheduleMultiTaskListener.class);

    @Resource
    PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;
    @Resource
    QuartzScheduleManager quartzScheduleManager;

    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        log.info("开始初始化落地校验插件定时任务");
        List<PluginMultiHpartyCheckPO> pluginMultiHpartyCheckPOS = pluginMultiHpartyCheckMapper.queryAllScheduleTask();
        for (PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO : pluginMultiHpartyCheckPOS) {
            // Compares int values after unboxing. Unlike InitMultiSyncDataTaskListener, no running
            // flag is checked here, so a switched-on record is scheduled whatever its run state.
            if (pluginMultiHpartyCheckPO.getTaskSwitch() == AdminConstants.Switch.ON.intValue()) {
                // The job is keyed by client id and gets only the plugin id as job data.
                quartzScheduleManager.addJob(MultiTokenRefreshTask.JOB_PREFIX + pluginMultiHpartyCheckPO.getClientId(), MultiTokenRefreshTask.class,
                        pluginMultiHpartyCheckPO.getRefreshInterval(), pluginMultiHpartyCheckPO.getPluginId());
            }
        }
        log.info("结束初始化落地校验插件定时任务");
    }
}
