/*
 * Registers token-refresh jobs at startup. Each row from queryAllScheduleTask whose taskSwitch
 * equals the ON constant becomes a JdTokenRefreshTask job in QuartzScheduleManager, named
 * JOB_PREFIX plus the row's client id, using the row's refresh interval as its schedule and its
 * plugin id as argument. Because the job name comes from the client id,
 * JdHpartyCheckController.modPluginExt reads the old client id to remove a job before adding its
 * replacement.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.plugin.task.JdTokenRefreshTask;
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
/**
 * descripition: 初始化定时任务
 */
public class InitScheduleJDTaskListener implements InitializingBean, ServletContextAware {
    private static final Logger log = LogManager.getLogger(InitScheduleJDTaskListener.class);
    @Resource
    PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;
    @Resource
    QuartzScheduleManager quartzScheduleManager;

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        log.info("开始初始化落地校验插件定时任务");
        //初始化定时任务
        List<PluginJdHpartyCheckPO> pluginJdHpartyCheckPOS = pluginJdHpartyCheckMapper.queryAllScheduleTask();
        for(PluginJdHpartyCheckPO pluginJdHpartyCheckPO:pluginJdHpartyCheckPOS){
            // Rows whose switch holds any other value get no job at startup.
            if(pluginJdHpartyCheckPO.getTaskSwitch() == AdminConstants.Switch.ON.intValue()){
                quartzScheduleManager.addJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId(), JdTokenRefreshTask.class,pluginJdHpartyCheckPO.getRefreshInterval(),pluginJdHpartyCheckPO.getPluginId());
            }
        }
        log.info("结束初始化落地校验插件定时任务");
    }
}
