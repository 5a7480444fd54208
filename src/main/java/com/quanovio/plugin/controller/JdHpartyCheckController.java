/*
 * REST endpoints under /plugin/jdHpartyCheck manage the plugin's settings, token records and
 * refresh jobs. Most endpoints check a required id or id list and then delegate to
 * JdHpartyCheckService. getPluginInfo asks the portal PluginAPI, and getPluginExtInfo builds its
 * reply from the plugin mapper plus the app and region APIs. modPluginExt writes the record itself
 * and re-registers the Quartz refresh job. Failed checks mostly throw ZTBusinessException, though
 * modPluginExt and modifycompanymsg return error bodies for some of them.
 */
package com.quanovio.plugin.controller;

import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.config.QuartzScheduleManager;
import com.quanovio.plugin.mapper.PluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.JdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginJdHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginJdHpartyCheckRspBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.plugin.model.po.PluginJdHpartyCheckPO;
import com.quanovio.plugin.service.JdHpartyCheckService;
import com.quanovio.plugin.task.JdTokenRefreshTask;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/plugin/jdHpartyCheck")
public class JdHpartyCheckController {
    private static Logger logger = LogManager.getLogger(JdHpartyCheckController.class);
    @Resource
    PluginAPI pluginAPI;
    @Resource
    AppAPI appAPI;
    @Resource
    RegionAPI regionAPI;
    @Resource
    PluginJdHpartyCheckMapper pluginJdHpartyCheckMapper;
    @Resource
    private AuthorityService authorityService;
    @Resource
    private JdHpartyCheckService jdHpartyCheckService;
    @Resource
    private QuartzScheduleManager quartzScheduleManager;

    /**
     * Returns the portal's plugin record for the given pluginId; an empty id is rejected before
     * any remote call is made.
     */
    @RequestMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO){
        logger.debug("》》》》》》入参：{}",pluginReqBO);
        if(StringUtils.isEmpty(pluginReqBO.getPluginId())){
            throw  new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;
    }
    @RequestMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO getPluginExtInfo(@RequestBody PluginJdHpartyCheckReqBO pluginJdHpartyCheckReqBO){
        // The tenant comes from the current user's profile, and its id must parse as a long or
        // Long.valueOf throws.
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId =  Long.valueOf(authorityUserInfoBO.getTenantId());
        logger.debug("》》》》》》入参：{}",pluginJdHpartyCheckReqBO);
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getPluginId())){
            throw  new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = new PluginJdHpartyCheckPO();
        pluginJdHpartyCheckPO.setPluginId(pluginJdHpartyCheckReqBO.getPluginId());
        // The probe object carries only pluginId, so the mapper matches on that alone and returns
        // one record or null.
        pluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryLimitOne(pluginJdHpartyCheckPO);
        if(pluginJdHpartyCheckPO == null){
            throw new ZTBusinessException("未找到插件扩展信息");
        }
        PluginJdHpartyCheckRspBO pluginJdHpartyCheckRspBO = BeanMapper.map(pluginJdHpartyCheckPO,PluginJdHpartyCheckRspBO.class);
        // The app is found by tenant and the record's region code, then the region by that app id
        // and the same code. For appId 7 and region code R1, appRegion becomes {"7","R1"}, the
        // same two-element shape modPluginExt requires.
        AppBO appBO = appAPI.queryAppByRegionCode(tenantId,pluginJdHpartyCheckPO.getRegionCode());
        RegionBO regionBO = regionAPI.queryRegionByAppIdAndRegionCode(appBO.getAppId(),pluginJdHpartyCheckPO.getRegionCode());
        pluginJdHpartyCheckRspBO.setAppId(appBO.getAppId());
        // The display name joins the app and region names with a slash.
        pluginJdHpartyCheckRspBO.setAppRegionName(appBO.getAppName()+"/"+regionBO.getRegionName());
        pluginJdHpartyCheckRspBO.setAppRegion(new String[]{appBO.getAppId().toString(),regionBO.getRegionCode()});
        return RspBO.success(pluginJdHpartyCheckRspBO);
    }

    @RequestMapping("/pluginExtInfoList")
    @BusiResponseBody
    public RspBO getPluginExtInfoList(@RequestBody PluginJdHpartyCheckTokenReqBO pluginJdHpartyCheckTokenReqBO){
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId =  Long.valueOf(authorityUserInfoBO.getTenantId());
        logger.debug("》》》》》》入参：{}",pluginJdHpartyCheckTokenReqBO);
        if(StringUtils.isEmpty(pluginJdHpartyCheckTokenReqBO.getPluginId())){
            throw  new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        // Only pluginId is checked here; the whole request goes to the service unchanged, and its
        // RspBO is returned as is.
        RspBO pluginExtInfoList = jdHpartyCheckService.getPluginExtInfoList(pluginJdHpartyCheckTokenReqBO);
        return pluginExtInfoList;
    }
    @RequestMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody PluginJdHpartyCheckReqBO pluginJdHpartyCheckReqBO){
        logger.debug("》》》》》》入参：{}",pluginJdHpartyCheckReqBO);
        // A missing record id returns an error body instead of throwing, unlike the checks that
        // follow.
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getPluginHpartyCheckId())){
            return RspBO.error("未指定需要修改的记录");
        }
        // appRegion must be exactly [appId, regionCode]; only index 1, the region code, is stored
        // on the record.
        if(pluginJdHpartyCheckReqBO.getAppRegion() == null || pluginJdHpartyCheckReqBO.getAppRegion().length!=2 ){
            throw new ZTBusinessException("未指定分区");
        }
        //前台页面传回来的不为空，要进行验证是否合法
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getClientId())){
            throw new ZTBusinessException("未指定客户端id");
        }
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getClientSecret())){
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getTokenPath())){
            throw new ZTBusinessException("未指定token刷新路径");
        }
        if(StringUtils.isEmpty(pluginJdHpartyCheckReqBO.getRefreshInterval())){
            throw new ZTBusinessException("未指定定时刷新表达式");
        }
        // The cron expression is checked before anything is written, so an invalid expression
        // never reaches the table or the scheduler.
        boolean isValid = CronCheckUtil.isValidExpression(pluginJdHpartyCheckReqBO.getRefreshInterval());
        if(!isValid){
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        if(pluginJdHpartyCheckReqBO.getTaskSwitch() == null){
            throw new ZTBusinessException("未刷新任务开关");
        }
        PluginJdHpartyCheckPO pluginJdHpartyCheckPO = BeanMapper.map(pluginJdHpartyCheckReqBO,PluginJdHpartyCheckPO.class);
        pluginJdHpartyCheckPO.setRegionCode(pluginJdHpartyCheckReqBO.getAppRegion()[1]);
        // The call protocol is set to 0 whatever the request holds.
        pluginJdHpartyCheckPO.setCallProtocol(0);
        // The old record is read before the update because its client id names the job now
        // registered. For example, if the client id changes from A to B, the job JOB_PREFIX+A is
        // removed and JOB_PREFIX+B is added.
        PluginJdHpartyCheckPO oldPluginJdHpartyCheckPO = pluginJdHpartyCheckMapper.queryByPluginHpartyCheckId(pluginJdHpartyCheckReqBO.getPluginHpartyCheckId());
        pluginJdHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginJdHpartyCheckPO);//更新落地校验插件
        //刷新任务改用新的客户端id、表达式和开关
        if(oldPluginJdHpartyCheckPO != null){
            quartzScheduleManager.removeJob(JdTokenRefreshTask.JOB_PREFIX + oldPluginJdHpartyCheckPO.getClientId());
            // Only switch value 1 re-adds the job, with the plugin id taken from the stored
            // record; any other value leaves the job removed.
            if(pluginJdHpartyCheckPO.getTaskSwitch() == 1){
                quartzScheduleManager.addJob(JdTokenRefreshTask.JOB_PREFIX + pluginJdHpartyCheckPO.getClientId(), JdTokenRefreshTask.class, pluginJdHpartyCheckPO.getRefreshInterval(), oldPluginJdHpartyCheckPO.getPluginId());
            }
        }
        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;
    }
    @RequestMapping("executeAll")
    @BusiResponseBody
    public RspBO executeAll(@RequestBody PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO){
        // Runs the refresh for every token of one plugin through the service; an empty plugin id
        // is rejected first.
        if(StringUtils.isEmpty(pluginJdHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = jdHpartyCheckService.executeAll(pluginJdHpartyCheckTaskReqBO);
        return rspBO;
    }
    @RequestMapping("execute")
    @BusiResponseBody
    public RspBO execute(@RequestBody PluginJdHpartyCheckTokenTaskReqBO pluginJdHpartyCheckTokenTaskReqBO){
        // Runs the refresh for a single token record, identified by its id.
        if(StringUtils.isEmpty(pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenId())){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = jdHpartyCheckService.execute(pluginJdHpartyCheckTokenTaskReqBO);
        return rspBO;
    }
    @RequestMapping("start")
    @BusiResponseBody
    public RspBO start(@RequestBody PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO){
        // Starting and stopping are keyed by plugin id; any job handling happens inside the
        // service.
        if(StringUtils.isEmpty(pluginJdHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = jdHpartyCheckService.start(pluginJdHpartyCheckTaskReqBO);
        return rspBO;
    }
    @RequestMapping("stop")
    @BusiResponseBody
    public RspBO stop(@RequestBody PluginJdHpartyCheckTaskReqBO pluginJdHpartyCheckTaskReqBO){
        if(StringUtils.isEmpty(pluginJdHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = jdHpartyCheckService.stop(pluginJdHpartyCheckTaskReqBO);
        return rspBO;
    }
    @RequestMapping("modifycompanymsg")
    @BusiResponseBody
    public ResponseVO modifycompanymsg(@RequestBody JdHpartyCheckTokenReqBO jdHpartyCheckTokenReqBO){
        // Empty orgid or type returns a ResponseVO error body rather than throwing.
        if(StringUtils.isEmpty(jdHpartyCheckTokenReqBO.getOrgid())){
            return ResponseVO.error("未指定Orgid");
        }
        if(StringUtils.isEmpty(jdHpartyCheckTokenReqBO.getType())){
            return ResponseVO.error("未指定type");
        }
        // type is matched against the put, delete and modify constants, each sent to its own
        // service method; any other value throws.
        switch(jdHpartyCheckTokenReqBO.getType()){
            case put:return jdHpartyCheckService.put(jdHpartyCheckTokenReqBO);
            case delete:return jdHpartyCheckService.delete(jdHpartyCheckTokenReqBO);
            case modify:return jdHpartyCheckService.modify(jdHpartyCheckTokenReqBO);
            default:throw new ZTBusinessException("未指定type");
        }
    }
    @RequestMapping("checkIn")
    @BusiResponseBody
    public RspBO checkIn(@RequestBody PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenTaskReqBO){
        // A null body, a null id list or an empty id list are all rejected before the service is
        // called.
        if(pluginJdHpartyCheckTokenTaskReqBO == null || pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenIds() == null || pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenIds().size() <1){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = jdHpartyCheckService.checkIn(pluginJdHpartyCheckTokenTaskReqBO);
        return rspBO;
    }
    @RequestMapping("checkOut")
    @BusiResponseBody
    public RspBO checkOut(@RequestBody PluginJdHpartyCheckTokenListTaskReqBO pluginJdHpartyCheckTokenTaskReqBO){
        // The same checks as checkIn apply before the list is passed to the service.
        if(pluginJdHpartyCheckTokenTaskReqBO == null || pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenIds() == null || pluginJdHpartyCheckTokenTaskReqBO.getJdHpartyCheckTokenIds().size() <1){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = jdHpartyCheckService.checkOut(pluginJdHpartyCheckTokenTaskReqBO);
        return rspBO;
    }
}
