/*
 * Exposes REST endpoints that configure and run token refreshes for a plugin's third-party check.
 * Plugin-level settings (refresh cron, task switch, bound app region, call protocol, token path,
 * encryption) are read and written through PluginContainHpartyCheckMapper. Per-account token rows
 * are added, edited and deleted through ContainHpartyCheckTokenMapper. Refresh runs, scheduling
 * and per-token enrolment are passed to ContainHpartyCheckService after the request is checked,
 * and three endpoints return option lists for the UI. getPluginExtInfo returns an [appId,
 * regionCode] pair in appRegion, and modPluginExt expects that same pair back, saves it, and then
 * starts scheduling when the switch is on.
 */
package com.quanovio.plugin.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginContainHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.ContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.ContainAppendRspBO;
import com.quanovio.plugin.model.bo.rsp.ContainCallProtocolRspBO;
import com.quanovio.plugin.model.bo.rsp.ContainTokenPositionRspBO;
import com.quanovio.plugin.model.bo.rsp.PluginContainHpartyCheckRspBO;
import com.quanovio.plugin.model.enums.ContainAppendEnum;
import com.quanovio.plugin.model.enums.ContainRequestType;
import com.quanovio.plugin.model.enums.ContainTokenPositionEnum;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.service.ContainHpartyCheckService;
import com.quanovio.plugin.task.refresh.impl.method.RefreshStrategy;
import com.quanovio.plugin.util.CronCheckUtil;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.AdminConstants;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.RefreshTokenPath;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 第三方校验Token刷新
 *
 */
@RestController
@RequestMapping("${ability.context}/plugin/containTokenHPC")
public class ContainHpartyCheckController {
    private static final Logger log = LoggerFactory.getLogger(ContainHpartyCheckController.class);

    // By type: the bean named appApi is the gateway library's AppApi.
    @Autowired
    private AppAPI appApi;

    // By type: the bean named regionApi is the gateway library's RegionApi.
    @Autowired
    private RegionAPI regionApi;

    // By type: the bean named pluginApi is the gateway library's PluginApi.
    @Autowired
    private PluginAPI pluginApi;


    /**
     * Supplies the refresh call-protocol names that allCallProtocol turns into selectable options.
     */
    @Resource
    private RefreshStrategy refreshStrategy;


    /**
     * Holds one refresh-configuration row per plugin, queried by pluginId and updated by
     * pluginHpartyCheckId.
     */
    @Resource
    PluginContainHpartyCheckMapper pluginContainHpartyCheckMapper;

    /**
     * Holds the per-account token rows, identified by hpartyCheckTokenId and kept unique per
     * pluginId, accId and oapkey when added.
     */
    @Resource
    ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;

    /**
     * Resolves the caller's user record, from which the tenant id is taken.
     */
    @Resource
    private AuthorityService authorityService;

    /**
     * Carries out the refresh work: listing tokens, running refreshes, starting and stopping
     * schedules, and enrolling or removing tokens.
     */
    @Resource
    private ContainHpartyCheckService containHpartyCheckService;



    /**
     * Builds the displayed token address from the configured token path, a fixed template path and
     * the region code.
     */
    @Resource
    private RefreshTokenPath refreshTokenPath;


    /**
     * 获取插件核心信息
     *
     * @param pluginReqBO
     * @return
     */
    @PostMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        log.debug("》》》》》》入参：{}", pluginReqBO);

        // ObjectUtils.isEmpty treats null and empty values alike, so both are rejected before the
        // gateway is called.
        if (ObjectUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        PluginRspBO pluginRspBO = pluginApi.getPluginInfo(pluginReqBO.getPluginId());
        RspBO rspBO = RspBO.success(pluginRspBO);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }


    /**
     * 获取插件校验参数
     *
     * @return
     */
    @PostMapping(value = "/pluginExtInfo")
    @BusiResponseBody
    public RspBO getPluginExtInfo(@RequestBody PluginContainHpartyCheckReqBO pluginContainHpartyCheckReqBO) {
        // The tenant id scopes the app lookup below, so the same region code can resolve to
        // different apps for different tenants.
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        log.debug("》》》》》》入参：{}", pluginContainHpartyCheckReqBO);
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginContainHpartyCheckPO pluginContainHpartyCheckPo = new PluginContainHpartyCheckPO();
        pluginContainHpartyCheckPo.setPluginId(pluginContainHpartyCheckReqBO.getPluginId());
        // The PO acts as a query-by-example filter on pluginId alone, and the mapper returns at
        // most one row or null.
        pluginContainHpartyCheckPo = pluginContainHpartyCheckMapper.queryLimitOne(pluginContainHpartyCheckPo);
        PluginContainHpartyCheckRspBO pluginContainHpartyCheckRspBO =
                BeanMapper.map(pluginContainHpartyCheckPo, PluginContainHpartyCheckRspBO.class);
        // Enrichment runs only when a record exists and has a bound region code; otherwise the
        // response has no appId, appRegion or tokenAddress.
        if(pluginContainHpartyCheckPo!=null&& StringUtils.isNotBlank(pluginContainHpartyCheckPo.getRegionCode())){
            AppBO appBO = appApi.queryAppByRegionCode(tenantId,pluginContainHpartyCheckPo.getRegionCode());
            if(appBO != null){
                // The region is searched only under the app found for this tenant, and the app
                // fields are filled only when both lookups succeed.
                RegionBO regionBO = regionApi.queryRegionByAppIdAndRegionCode(appBO.getAppId(),pluginContainHpartyCheckPo.getRegionCode());
                if(regionBO !=null){
                    pluginContainHpartyCheckRspBO.setAppId(appBO.getAppId());
                    pluginContainHpartyCheckRspBO.setAppRegionName(appBO.getAppName()+"/"+regionBO.getRegionName());
                    // For appId 12 and region code R1 this gives ["12", "R1"]; modPluginExt reads
                    // index 1 of the same field as the region code to save.
                    pluginContainHpartyCheckRspBO.setAppRegion(new String[]{appBO.getAppId().toString(),regionBO.getRegionCode()});
                }
            }
            // This runs even when no app or region was found, so a record with a region code
            // always gets a token address built from its tokenPath.
            String tokenAddress = refreshTokenPath.getIpPort(pluginContainHpartyCheckRspBO.getTokenPath(), "/plat/template/noauth/hpartyCheck/accessToken", pluginContainHpartyCheckPo.getRegionCode());
            pluginContainHpartyCheckRspBO.setTokenAddress(tokenAddress);
        }
        return RspBO.success(pluginContainHpartyCheckRspBO);
    }


    /**
     * 获取插件下各Token信息
     *
     * @return
     */
    @PostMapping(value = "/pluginExtInfoList")
    @BusiResponseBody
    public RspBO getPluginExtInfoList(@RequestBody PluginContainHpartyCheckTokenReqBO pluginContainHpartyCheckTokenReqBO) {
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long.valueOf(authorityUserInfoBO.getTenantId());

        log.debug("》》》》》》入参：{}", pluginContainHpartyCheckTokenReqBO);
        // Only pluginId is checked here; paging and the response body are built by the service.
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckTokenReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        return containHpartyCheckService.getPluginExtInfoList(pluginContainHpartyCheckTokenReqBO);
    }


    /**
     * 修改Token刷新
     *
     * @return
     */
    @PostMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody PluginContainHpartyCheckReqBO pluginContainHpartyCheckReqBO) {
        log.debug("》》》》》》入参：{}", pluginContainHpartyCheckReqBO);
        // A missing record id returns an error body instead of throwing, unlike the checks that
        // follow.
        if (ObjectUtils.isEmpty(pluginContainHpartyCheckReqBO.getPluginHpartyCheckId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        // The refresh interval must be a cron expression that CronCheckUtil accepts, because the
        // scheduler started below runs on it.
        boolean isValid = CronCheckUtil.isValidExpression(pluginContainHpartyCheckReqBO.getRefreshInterval());
        if(!isValid){
            throw new ZTBusinessException("定时任务表达式不合法！");
        }

        // The switch is required because it is compared against the ON value at the end to decide
        // whether to start the schedule.
        if(pluginContainHpartyCheckReqBO.getTaskSwitch()==null){
            throw new ZTBusinessException("未刷新任务开关！");
        }

        // appRegion must hold at least [appId, regionCode] with a non-blank code at index 1; the
        // length check guards the index read below.
        if (pluginContainHpartyCheckReqBO.getAppRegion()==null || pluginContainHpartyCheckReqBO.getAppRegion().length < 2 || StringUtils.isBlank(pluginContainHpartyCheckReqBO.getAppRegion()[1])) {
            throw new ZTBusinessException("落地分区未绑定！");
        }

        if(StringUtils.isBlank(pluginContainHpartyCheckReqBO.getCallProtocol())){
            throw new ZTBusinessException("未设置token刷新方式！");
        }

        if( StringUtils.isBlank(pluginContainHpartyCheckReqBO.getTokenPath())){
            throw new ZTBusinessException("未设置token刷新地址!");
        }

        if(StringUtils.isBlank(pluginContainHpartyCheckReqBO.getTcu())){
            throw new ZTBusinessException("未设置时间戳检查单元 Timestamp Check Unit!");
        }


        // A secret requires both a request encryption method and a response decryption method. For
        // example, a secret with encryptReq set but decryptRsp blank fails the next check, and
        // with no secret neither method is required.
        if(StringUtils.isNotBlank(pluginContainHpartyCheckReqBO.getSecret()) && StringUtils.isBlank(pluginContainHpartyCheckReqBO.getEncryptReq())){
            throw new ZTBusinessException("未设置token刷新请求报文加密方式，如不需要请不要设置加密密钥!");
        }
        if(StringUtils.isNotBlank(pluginContainHpartyCheckReqBO.getSecret()) && StringUtils.isBlank(pluginContainHpartyCheckReqBO.getDecryptRsp())){
            throw new ZTBusinessException("未设置token刷新返回报文解密方式，如不需要请不要设置加密密钥!");
        }

        PluginContainHpartyCheckPO pluginContainHpartyCheckPo =
                BeanMapper.map(pluginContainHpartyCheckReqBO, PluginContainHpartyCheckPO.class);
        // The region code comes from the array rather than from any field copied by BeanMapper, so
        // index 1 decides what is stored.
        pluginContainHpartyCheckPo.setRegionCode(pluginContainHpartyCheckReqBO.getAppRegion()[1]);

        // The update is keyed by pluginHpartyCheckId, the field checked at the top of this method.
        pluginContainHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginContainHpartyCheckPo);

        // The gateway's plugin record is given the same region code, so the local configuration
        // and the gateway point to the same region.
        pluginApi.updateReginCodeByPluginId(pluginContainHpartyCheckPo.getPluginId(),pluginContainHpartyCheckPo.getRegionCode());

        // Only ON triggers a start. Any other value leaves running schedules as they are, and
        // stopping one goes through the stop endpoint.
        if(pluginContainHpartyCheckPo.getTaskSwitch().equals(AdminConstants.Switch.ON)){
            containHpartyCheckService.start(PluginContainHpartyCheckTaskReqBO
                    .builder()
                    .pluginId(pluginContainHpartyCheckPo.getPluginId())
                    .build());
        }
        RspBO rspBO = RspBO.success(null);
        log.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }


    /**
     * 修改Tenant的token拓展信息
     *
     * @return
     */
    @PostMapping("/modTokenExt")
    @BusiResponseBody
    public RspBO modTokenExt(@RequestBody ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO) {
        log.debug("》》》》》》入参：{}", containHpartyCheckTokenReqBO);

        // An id is required only when modifying; adding creates a new row, so it needs none.
        if (ContainRequestType.mod.equals(containHpartyCheckTokenReqBO.getType()) && ObjectUtils.isEmpty(containHpartyCheckTokenReqBO.getHpartyCheckTokenId())) {
            return RspBO.error("未指定需要修改的记录");
        }

        if(StringUtils.isBlank(containHpartyCheckTokenReqBO.getAccName())){
            throw new ZTBusinessException("未指定用户名");
        }

        if(StringUtils.isBlank(containHpartyCheckTokenReqBO.getAccId())){
            throw new ZTBusinessException("未指定用户Id");
        }

        if(StringUtils.isBlank(containHpartyCheckTokenReqBO.getOapkey())){
            throw new ZTBusinessException("未指定oapkey");
        }

        if(StringUtils.isBlank(containHpartyCheckTokenReqBO.getReqMsg())){
            throw new ZTBusinessException("未指定请求报文");
        }

        // The request message is parsed only to validate it; any parse exception is reported as a
        // business error, and the stored text stays as sent.
        try {
            JSONObject.parseObject(containHpartyCheckTokenReqBO.getReqMsg());
        }catch (Exception e){
            throw new ZTBusinessException("请求报文非json格式");
        }

        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = BeanMapper.map(containHpartyCheckTokenReqBO, ContainHpartyCheckTokenPO.class);

        // Add path: a row is inserted only when no row shares this pluginId, accId and oapkey. The
        // same account and key under another plugin is allowed.
        if (ContainRequestType.add.equals(containHpartyCheckTokenReqBO.getType())) {
            ContainHpartyCheckTokenPO judgePo = new ContainHpartyCheckTokenPO();
            judgePo.setPluginId(containHpartyCheckTokenPo.getPluginId());
            judgePo.setAccId(containHpartyCheckTokenPo.getAccId());
            judgePo.setOapkey(containHpartyCheckTokenPo.getOapkey());
            ContainHpartyCheckTokenPO judge = containHpartyCheckTokenMapper.queryLimitOne(judgePo);
            if (judge == null) {
                containHpartyCheckTokenPo.setCreateTime(new Date());
                // New rows get a creation time and an isRunning value of 1 set here rather than
                // taken from the request.
                containHpartyCheckTokenPo.setIsRunning(1);
                containHpartyCheckTokenMapper.insertSelective(containHpartyCheckTokenPo);
                RspBO rspBO = RspBO.success(null);
                log.debug("《《《《《《出参：{}", rspBO);
                return rspBO;
            } else {
                // A duplicate returns an error body and writes nothing.
                RspBO rspBO = RspBO.error("oapKey&&accId 已存在");
                return rspBO;
            }
        } else if (ContainRequestType.mod.equals(containHpartyCheckTokenReqBO.getType())) {
            containHpartyCheckTokenPo.setUpdateTime(new Date());
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
            RspBO rspBO = RspBO.success(null);
            log.debug("《《《《《《出参：{}", rspBO);
            return rspBO;
        }else {
            throw new ZTBusinessException("请指定token拓展信息的处理方式！");
        }
    }


    /**
     * 删除Token拓展信息
     *
     * @return
     */
    @PostMapping("/delTokenExt")
    @BusiResponseBody
    public RspBO delTokenExt(@RequestBody ContainHpartyCheckTokenReqBO containHpartyCheckTokenReqBO) {
        log.debug("》》》》》》入参：{}", containHpartyCheckTokenReqBO);

        if (ObjectUtils.isEmpty(containHpartyCheckTokenReqBO.getHpartyCheckTokenId())) {
            return RspBO.error("未指定需要修改的记录");
        }

        ContainHpartyCheckTokenPO containHpartyCheckTokenPo = new ContainHpartyCheckTokenPO();
        containHpartyCheckTokenPo.setHpartyCheckTokenId(containHpartyCheckTokenReqBO.getHpartyCheckTokenId());
        // The id is looked up first so that deleting a missing row returns the 不存在 error instead
        // of deleting nothing.
        ContainHpartyCheckTokenPO judge = containHpartyCheckTokenMapper.queryLimitOne(containHpartyCheckTokenPo);
        if (judge == null) {
            RspBO rspBO = RspBO.error("不存在");
            return rspBO;
        } else {
            containHpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo.getHpartyCheckTokenId());
            RspBO rspBO = RspBO.success(null);
            log.debug("《《《《《《出参：{}", rspBO);
            return rspBO;
        }
    }




    /**
     * 获取所有token请求方式
     *
     * @return
     */
    @PostMapping("allCallProtocol")
    @BusiResponseBody
    public RspBO allCallProtocol() {
        List<ContainCallProtocolRspBO> containCallProtocolRspBOList= new ArrayList<>();
        // Each method name becomes one option whose value and label are the same string, in the
        // order getMethods returns them.
        for (String callProtocol:refreshStrategy.getMethods()) {
            containCallProtocolRspBOList.add(ContainCallProtocolRspBO.builder()
                    .value(callProtocol)
                    .label(callProtocol)
                    .build());
        }
        return RspBO.success(containCallProtocolRspBOList);
    }

    /**
     * 获取所有拼接方式
     *
     * @return
     */
    @PostMapping("allAppend")
    @BusiResponseBody
    public RspBO allAppend() {
        List<ContainAppendRspBO> containAppendRspBOList= new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the options follow the enum's order, and
        // the code serves as both value and label.
        EnumSet<ContainAppendEnum> all = EnumSet.allOf(ContainAppendEnum.class);
        for (ContainAppendEnum appendEnum:all) {
            containAppendRspBOList.add(
                    ContainAppendRspBO
                            .builder()
                            .value(appendEnum.getCode())
                            .label(appendEnum.getCode())
                            .build());
        }
        return RspBO.success(containAppendRspBOList);
    }


    /**
     * 获取所有token替换位置
     *
     * @return
     */
    @PostMapping("allTokenPosition")
    @BusiResponseBody
    public RspBO allTokenPosition() {
        List<ContainTokenPositionRspBO> containTokenPositionRspBOList= new ArrayList<>();
        // Unlike the append options, these use the enum's separate value and label.
        EnumSet<ContainTokenPositionEnum> all = EnumSet.allOf(ContainTokenPositionEnum.class);
        for (ContainTokenPositionEnum tokenPositionEnum:all) {
            containTokenPositionRspBOList.add(
                    ContainTokenPositionRspBO
                            .builder()
                            .value(tokenPositionEnum.getValue())
                            .label(tokenPositionEnum.getLabel())
                            .build());
        }
        return RspBO.success(containTokenPositionRspBOList);
    }

    /**
     * 主动执行某插件下所有HpartyCheckToken刷新
     *
     * @return
     */
    @PostMapping("executeAll")
    @BusiResponseBody
    public RspBO executeAll(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO){
        // Only the plugin id is checked; the service refreshes that plugin's tokens and builds the
        // response.
        if(ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = containHpartyCheckService.executeAll(pluginContainHpartyCheckTaskReqBO);
        return rspBO;
    }



    /**
     * 主动执行某个HpartyCheckToken刷新
     *
     * @return
     */
    @PostMapping("execute")
    @BusiResponseBody
    public RspBO execute(@RequestBody PluginContainHpartyCheckTokenTaskReqBO pluginContainHpartyCheckTokenTaskReqBO){
        // Only the token id is checked before the single refresh is handed to the service.
        if(ObjectUtils.isEmpty(pluginContainHpartyCheckTokenTaskReqBO.getHpartyCheckTokenId())){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = containHpartyCheckService.execute(pluginContainHpartyCheckTokenTaskReqBO);
        return rspBO;
    }


    /**
     * 启动某个HpartyCheck定时刷新
     *
     * @return
     */
    @PostMapping("start")
    @BusiResponseBody
    public RspBO start(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO){
        // Also called from modPluginExt when the switch is ON; here the plugin id is checked
        // before the service schedules it.
        if(ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = containHpartyCheckService.start((pluginContainHpartyCheckTaskReqBO));
        return rspBO;
    }


    /**
     * 停止某个HpartyCheck定时刷新
     *
     * @return
     */
    @PostMapping("stop")
    @BusiResponseBody
    public RspBO stop(@RequestBody PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO){
        // Only the plugin id is checked before the service cancels the plugin's scheduled refresh.
        if(ObjectUtils.isEmpty(pluginContainHpartyCheckTaskReqBO.getPluginId())){
            throw new ZTBusinessException("未指定插件id");
        }
        RspBO rspBO = containHpartyCheckService.stop(pluginContainHpartyCheckTaskReqBO);
        return rspBO;
    }


    /**
     * 启动刷新HpartyCheckTokenList
     *
     * @return
     */
    @PostMapping("checkIn")
    @BusiResponseBody
    public RspBO  checkIn(@RequestBody PluginContainHpartyCheckTokenListTaskReqBO pluginContainHpartyCheckTokenListTaskReqBO){
        // A null body, a null id list or an empty id list are all rejected, so the service always
        // receives at least one id.
        if(pluginContainHpartyCheckTokenListTaskReqBO==null || ObjectUtils.isEmpty(pluginContainHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds())){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = containHpartyCheckService.checkIn(pluginContainHpartyCheckTokenListTaskReqBO);
        return rspBO;
    }


    /**
     * 停止刷新HpartyCheckTokenList
     *
     * @return
     */
    @PostMapping("checkOut")
    @BusiResponseBody
    public RspBO checkOut(@RequestBody PluginContainHpartyCheckTokenListTaskReqBO pluginContainHpartyCheckTokenListTaskReqBO){
        // The same id-list check as checkIn applies before the service removes these tokens from
        // refreshing.
        if(pluginContainHpartyCheckTokenListTaskReqBO==null || ObjectUtils.isEmpty(pluginContainHpartyCheckTokenListTaskReqBO.getHpartyCheckTokenIds())){
            throw new ZTBusinessException("未指定tokenid");
        }
        RspBO rspBO = containHpartyCheckService.checkOut(pluginContainHpartyCheckTokenListTaskReqBO);
        return rspBO;
    }

}
