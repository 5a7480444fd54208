/*
 * At startup, when Spring hands over the servlet context, reads every scheduled token task row and
 * registers a token refresh cron job for each row whose switch is on and whose running flag is 1.
 * The job name comes from the plugin's info, the cron from the row's refresh interval, and the job
 * parameter is the plugin id. Because addJob skips names that already have a trigger, rows that
 * share a job name lead to only the first registration.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.vo.ContainHpartyCheckTokenVO;
import com.quanovio.plugin.task.ContainTokenRefreshTask;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.model.bo.PluginRspBO;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class InitContainSyncDataTaskListener implements InitializingBean, ServletContextAware {

  @Resource private ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;

  @Resource private PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;

  @Resource private PluginAPI pluginAPI;

  @Resource ContainQuartzScheduleManager containQuartzScheduleManager;

  /**
   * Left empty; all scheduling is done in setServletContext.
   */
  @Override
  public void afterPropertiesSet() throws Exception {}

  @Override
  public void setServletContext(ServletContext servletContext) {

    List<ContainHpartyCheckTokenVO> containHpartyCheckTokenPoList =
        containHpartyCheckTokenMapper.queryAllScheduleTask();

    for (ContainHpartyCheckTokenVO containHpartyCheckTokenVO : containHpartyCheckTokenPoList) {
      // Rows that fail either check are skipped here, not removed from the scheduler, so a job
      // registered earlier by another path stays in place.
      if (containHpartyCheckTokenVO.getTaskSwitch() == AdminConstants.Switch.ON.intValue()
          && containHpartyCheckTokenVO.getIsRunning() == 1) {
        PluginRspBO pluginRspBo =
            pluginAPI.getPluginInfo(containHpartyCheckTokenVO.getPluginId());
        // A failure from addJob, such as a bad cron, propagates as RuntimeException and stops the
        // loop, leaving later rows unscheduled.
        containQuartzScheduleManager.addJob(
            AdminConstants.QuartzJobName.get(pluginRspBo),
            ContainTokenRefreshTask.class,
            containHpartyCheckTokenVO.getRefreshInterval(),
            containHpartyCheckTokenVO.getPluginId());
      }
    }
  }
}
