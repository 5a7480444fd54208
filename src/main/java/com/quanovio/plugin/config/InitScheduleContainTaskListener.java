/*
 * Registers the token refresh cron jobs at startup from the plugin check table, running inside
 * setServletContext between a start and an end log line. A row is scheduled when its task switch
 * equals Switch.ON and its refresh interval is not empty. The job is named from the plugin's info,
 * uses the interval as its cron and gets the plugin id as its parameter. Names that already hold a
 * trigger are left unchanged, because addJob skips them.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.task.ContainTokenRefreshTask;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.model.bo.PluginRspBO;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.ServletContextAware;

/**
 * 获取所有落地校验插件的定时任务，完成定时任务的注册
 */
@Component
public class InitScheduleContainTaskListener implements InitializingBean, ServletContextAware {

    private static final Logger log = LoggerFactory.getLogger(InitScheduleContainTaskListener.class);

    @Resource
    PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;

    @Resource
    ContainQuartzScheduleManager containQuartzScheduleManager;

    @Resource
    private PluginAPI pluginAPI;

    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        log.info("开始初始化{}落地校验插件定时任务", "containTokenHPC");
        List<PluginContainHpartyCheckPO> pluginContainHpartyCheckPoS = pluginContainHpartyCheckMapper.queryAllScheduleTask();
        for (PluginContainHpartyCheckPO pluginContainHpartyCheckPo : pluginContainHpartyCheckPoS) {
            // Objects.equals is null-safe, so a null switch just fails the test.
            // ObjectUtils.isEmpty rejects both null and an empty string, so rows with no interval
            // never reach cron parsing. Unlike the token listener, no running flag is checked.
            if (Objects.equals(pluginContainHpartyCheckPo.getTaskSwitch(), AdminConstants.Switch.ON) && !ObjectUtils.isEmpty(pluginContainHpartyCheckPo.getRefreshInterval())) {
                PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
                // A RuntimeException from addJob, for example an invalid cron, ends the loop early
                // and skips the closing log line.
                containQuartzScheduleManager.addJob(
                        AdminConstants.QuartzJobName.get(pluginRspBo), ContainTokenRefreshTask.class,
                        pluginContainHpartyCheckPo.getRefreshInterval(),
                        pluginContainHpartyCheckPo.getPluginId());
            }
        }
        log.info("结束初始化{}落地校验插件定时任务", "containTokenHPC");
    }
}
