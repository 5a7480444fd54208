/*
 * Keeps each plugin's stored advanced token-refresh setting and a Quartz job of the same plugin in
 * step. updateAdvancedInfo upserts the setting by pluginId, rebuilds the job, and then starts the
 * check service. start and stop store the switch as 1 or 0 and add, replace or remove the job,
 * while execute runs one refresh pass against the stored setting. Jobs are found only by name, so
 * every method derives it the same way: the plugin info from PluginAPI.getPluginInfo plus
 * "-Advanced".
 */
package com.quanovio.plugin.service.impl;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.ContainQuartzScheduleManager;
import com.quanovio.plugin.mapper.ContainTokenAdvancedRefreshMapper;
import com.quanovio.plugin.model.bo.req.ContainTokenAdvancedRefreshReqBo;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ContainTokenAdvancedRefreshRspBo;
import com.quanovio.plugin.model.po.ContainTokenAdvancedRefreshPo;
import com.quanovio.plugin.service.ContainHpartyCheckService;
import com.quanovio.plugin.service.ContainTokenAdvancedRefreshService;
import com.quanovio.plugin.task.ContainAdvancedTokenRefreshTask;
import com.quanovio.plugin.task.refresh.ContainAdvancedTokenRefreshService;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * 类介绍： token定时刷新业务层实现类
 */
@Service
public class ContainTokenAdvancedRefreshServiceImpl implements ContainTokenAdvancedRefreshService {
    private final static Logger log = LoggerFactory.getLogger(ContainTokenAdvancedRefreshServiceImpl.class);

    @Autowired
    private ContainTokenAdvancedRefreshMapper containTokenAdvancedRefreshMapper;
    @Autowired
    private ContainHpartyCheckService containHpartyCheckService;
    @Autowired
    private ContainAdvancedTokenRefreshService containAdvancedTokenRefreshService;
    /**
     * checkJob, addJob and removeJob are all keyed on the "-Advanced" job name, so that name is
     * the only link between the stored row and the running job.
     */
    @Autowired
    private ContainQuartzScheduleManager containQuartzScheduleManager;

    /**
     * Used here only to fetch the plugin info from which the job name is derived.
     */
    @Resource
    private PluginAPI pluginAPI;

    @Override
    public RspBO<ContainTokenAdvancedRefreshRspBo> getAdvancedInfo(PluginReqBO pluginReqBO) {
        ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo = containTokenAdvancedRefreshMapper.selectAllByPluginId(pluginReqBO.getPluginId());
        // When no setting is saved, a blank Po is mapped so the caller gets a success response
        // holding an empty object rather than a null body.
        if(ObjectUtils.isEmpty(containTokenAdvancedRefreshPo)){
            containTokenAdvancedRefreshPo = new ContainTokenAdvancedRefreshPo();
        }
        ContainTokenAdvancedRefreshRspBo containTokenAdvancedRefreshRspBo =  BeanMapper.map(containTokenAdvancedRefreshPo,ContainTokenAdvancedRefreshRspBo.class);
        return RspBO.success(containTokenAdvancedRefreshRspBo);
    }


    @Override
    @Transactional
    public RspBO updateAdvancedInfo(ContainTokenAdvancedRefreshReqBo containTokenAdvancedRefreshReqBo) {
        ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo = BeanMapper.map(containTokenAdvancedRefreshReqBo,ContainTokenAdvancedRefreshPo.class);
        // One row per plugin: an existing row for this pluginId is updated, otherwise a new one is
        // inserted.
        ContainTokenAdvancedRefreshPo judge =  containTokenAdvancedRefreshMapper.selectAllByPluginId(containTokenAdvancedRefreshPo.getPluginId());
        if(ObjectUtils.isEmpty(judge)){
               containTokenAdvancedRefreshMapper.insert(containTokenAdvancedRefreshPo);
        }else{
            // The stored id replaces whatever the request carried, so
            // updateByTokenAdvancedRefreshId hits the row that was found by pluginId.
            containTokenAdvancedRefreshPo.setTokenAdvancedRefreshId(judge.getTokenAdvancedRefreshId());
            containTokenAdvancedRefreshMapper.updateByTokenAdvancedRefreshId(containTokenAdvancedRefreshPo);
        }
        PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(containTokenAdvancedRefreshPo.getPluginId());
        // For example, if QuartzJobName.get returns "p1", the job is "p1-Advanced"; start and stop
        // build the same string, so all three methods address one job, named apart from any job
        // that uses the bare value.
        String advancedJobName = AdminConstants.QuartzJobName.get(pluginRspBo) + "-" + "Advanced";
        // The old job is always removed first, so a changed refreshInterval takes effect and an
        // OFF switch leaves no job scheduled.
        containQuartzScheduleManager.removeJob(advancedJobName);
        // taskSwitch must be present in the request, because equals is called on it directly.
        if(containTokenAdvancedRefreshPo.getTaskSwitch().equals(AdminConstants.Switch.ON)) {
            containQuartzScheduleManager.addJob(advancedJobName, ContainAdvancedTokenRefreshTask.class, containTokenAdvancedRefreshPo.getRefreshInterval(), containTokenAdvancedRefreshPo.getPluginId());
        }
        //启动校验任务
        containHpartyCheckService.start(PluginContainHpartyCheckTaskReqBO.builder().pluginId(containTokenAdvancedRefreshPo.getPluginId()).build());
        // Returns the persisted Po rather than the request object, so on update it carries the
        // stored tokenAdvancedRefreshId.
        return RspBO.success(containTokenAdvancedRefreshPo);
    }
    @Override
    public RspBO execute(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO){
        ContainTokenAdvancedRefreshPo  containTokenAdvancedRefreshPo = containTokenAdvancedRefreshMapper.selectAllByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        // Runs one refresh pass immediately, handing the stored setting and the check service to
        // doLogic; success(true) is returned whenever doLogic returns without throwing.
        containAdvancedTokenRefreshService.doLogic(containTokenAdvancedRefreshPo, containHpartyCheckService);
        return RspBO.success(true);
    }

    @Override
    public RspBO start(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO) {
        ContainTokenAdvancedRefreshPo  containTokenAdvancedRefreshPo = containTokenAdvancedRefreshMapper.selectAllByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        // Nothing saved yet (the first save): no job to start or stop; updateAdvancedInfo schedules it.
        if (containTokenAdvancedRefreshPo == null) {
            return RspBO.success(true);
        }
        PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(containTokenAdvancedRefreshPo.getPluginId());
        String jobName = AdminConstants.QuartzJobName.get(pluginRspBo) + "-" + "Advanced";
        // Both branches store taskSwitch 1 before scheduling; an existing job is removed and
        // re-added so it runs with the current refreshInterval instead of the one it was created
        // with.
        Boolean jobExists = containQuartzScheduleManager.checkJob(jobName);
        if(!jobExists){
            containTokenAdvancedRefreshPo.setTaskSwitch(1);
            containTokenAdvancedRefreshMapper.updateByTokenAdvancedRefreshId(containTokenAdvancedRefreshPo);
            containQuartzScheduleManager.addJob(jobName, ContainAdvancedTokenRefreshTask.class, containTokenAdvancedRefreshPo.getRefreshInterval(), containTokenAdvancedRefreshPo.getPluginId());;
        }else{
            containTokenAdvancedRefreshPo.setTaskSwitch(1);
            containTokenAdvancedRefreshMapper.updateByTokenAdvancedRefreshId(containTokenAdvancedRefreshPo);
            containQuartzScheduleManager.removeJob(jobName);
            containQuartzScheduleManager.addJob(jobName, ContainAdvancedTokenRefreshTask.class, containTokenAdvancedRefreshPo.getRefreshInterval(), containTokenAdvancedRefreshPo.getPluginId());;
        }
        return RspBO.success(true);
    }
    @Override
    public RspBO stop(PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO){
        ContainTokenAdvancedRefreshPo  containTokenAdvancedRefreshPo = containTokenAdvancedRefreshMapper.selectAllByPluginId(pluginContainHpartyCheckTaskReqBO.getPluginId());
        // Nothing saved yet (the first save): no job to start or stop; updateAdvancedInfo schedules it.
        if (containTokenAdvancedRefreshPo == null) {
            return RspBO.success(true);
        }
        PluginRspBO pluginRspBo = pluginAPI.getPluginInfo(containTokenAdvancedRefreshPo.getPluginId());
        String jobName = AdminConstants.QuartzJobName.get(pluginRspBo) + "-" + "Advanced";
        Boolean jobExists = containQuartzScheduleManager.checkJob(jobName);
        // The switch is set to 0 and saved in either case; removeJob is called only when checkJob
        // reports the job, so stopping a plugin with no job just updates the row.
        if(jobExists){
            containTokenAdvancedRefreshPo.setTaskSwitch(0);
            containTokenAdvancedRefreshMapper.updateByTokenAdvancedRefreshId(containTokenAdvancedRefreshPo);
            containQuartzScheduleManager.removeJob(jobName);
        }else{
            containTokenAdvancedRefreshPo.setTaskSwitch(0);
            containTokenAdvancedRefreshMapper.updateByTokenAdvancedRefreshId(containTokenAdvancedRefreshPo);
        }
        return RspBO.success(true);
    }
}
