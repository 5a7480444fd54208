/*
 * Exposes POST endpoints for one plugin's extension record, the token records under it, and the
 * tasks that refresh those tokens. Each handler logs its input and checks the required fields. A
 * missing field either throws ZTBusinessException or returns an error response. The handler then
 * either copies the request into a persistence object with BeanMapper and calls a mapper, or hands
 * the request to MultiHpartyCheckService. Handlers share no state except the injected beans, so
 * endpoints can be called in any order. The current user's tenant is read in one handler only,
 * getPluginExtInfo.
 */
package com.quanovio.plugin.controller;

import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginMultiHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.MultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenListTaskReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenReqBO;
import com.quanovio.plugin.model.bo.req.PluginMultiHpartyCheckTokenTaskReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginMultiHpartyCheckRspBO;
import com.quanovio.plugin.model.bo.rsp.ResponseVO;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginMultiHpartyCheckPO;
import com.quanovio.plugin.service.MultiHpartyCheckService;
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

import java.util.Date;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every path below is relative to the configured ability.context property followed by
 * /plugin/multiTokenHPC. The methods return plain values, and BusiResponseBody marks how they are
 * written back.
 */
@RestController
@RequestMapping("${ability.context}/plugin/multiTokenHPC")
public class MultiHpartyCheckController {

    private static Logger logger = LogManager.getLogger(MultiHpartyCheckController.class);
    @Resource
    PluginAPI pluginAPI;
    @Resource
    AppAPI appAPI;
    @Resource
    RegionAPI regionAPI;
    /**
     * Mappers for the plugin extension table and the token table. Several handlers call them
     * directly for reads, inserts, updates and deletes without going through the service.
     */
    @Resource
    PluginMultiHpartyCheckMapper pluginMultiHpartyCheckMapper;
    @Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    @Resource
    private AuthorityService authorityService;

    /**
     * Handles the operations that need more than one table call: listing, refreshing, starting and
     * stopping tasks, company changes, and check-in and check-out.
     */
    @Resource
    private MultiHpartyCheckService multiHpartyCheckService;


    /**
     * 用plugin_id查询插件信息
     */
    @PostMapping(value = "/pluginInfo")
    public
    @BusiResponseBody
    RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        // Spring's StringUtils.isEmpty treats both null and the empty string as missing, so either
        // value aborts the request before the remote lookup.
        logger.debug("》》》》》》入参：{}", pluginReqBO);
        //非空检查
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 查插件扩展表  map(pluginMultiHpartyCheckPO,PluginMultiHpartyCheckRspBO)
     */
    @PostMapping(value = "/pluginExtInfo")
    public
    @BusiResponseBody
    RspBO getPluginExtInfo(@RequestBody PluginMultiHpartyCheckReqBO pluginMultiHpartyCheckReqBO) {
        // The user lookup runs before the pluginId check, so it happens even for a request that is
        // then rejected. The tenant id limits the app lookup further down to the caller's tenant.
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());
        logger.debug("》》》》》》入参：{}", pluginMultiHpartyCheckReqBO);
        //非空检查
        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        // This is a query by example with only pluginId set. A null result means the plugin has no
        // extension row, and the caller gets an exception.
        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = new PluginMultiHpartyCheckPO();
        pluginMultiHpartyCheckPO.setPluginId(pluginMultiHpartyCheckReqBO.getPluginId());
        pluginMultiHpartyCheckPO = pluginMultiHpartyCheckMapper.queryLimitOne(pluginMultiHpartyCheckPO);
        if (pluginMultiHpartyCheckPO == null) {
            throw new ZTBusinessException("不存在");
        }
        // Copies the properties whose names match, then fills in the display fields that the table
        // itself does not hold.
        PluginMultiHpartyCheckRspBO pluginMultiHpartyCheckRspBO = BeanMapper.map(pluginMultiHpartyCheckPO, PluginMultiHpartyCheckRspBO.class);
        //查询regionName
        AppBO appBO = appAPI.queryAppByRegionCode(tenantId, pluginMultiHpartyCheckPO.getRegionCode());
        // The region is looked up through the app resolved from the stored region code, so the app
        // lookup must come first.
        RegionBO regionBO = regionAPI.queryRegionByAppIdAndRegionCode(appBO.getAppId(), pluginMultiHpartyCheckPO.getRegionCode());
        pluginMultiHpartyCheckRspBO.setAppId(appBO.getAppId());
        // With app name Sales and region name East, the label becomes "Sales/East".
        pluginMultiHpartyCheckRspBO.setAppRegionName(appBO.getAppName() + "/" + regionBO.getRegionName());
        // The pair [appId, regionCode] has the same shape modPluginExt expects back, where index 1
        // is read as the region code.
        pluginMultiHpartyCheckRspBO.setAppRegion(new String[]{appBO.getAppId().toString(), regionBO.getRegionCode()});
        return RspBO.success(pluginMultiHpartyCheckRspBO);
    }

    /**
     * 插件扩展表列表
     */
    @PostMapping(value = "/pluginExtInfoList")
    public
    @BusiResponseBody
    RspBO getPluginExtInfoList(@RequestBody PluginMultiHpartyCheckTokenReqBO pluginMultiHpartyCheckTokenReqBO) {
        // Only pluginId is checked here; paging and any other filtering are left to the service.
        logger.debug("》》》》》》入参：{}", pluginMultiHpartyCheckTokenReqBO);
        //非空检查
        if (StringUtils.isEmpty(pluginMultiHpartyCheckTokenReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        return multiHpartyCheckService.getPluginExtInfoList(pluginMultiHpartyCheckTokenReqBO);
    }

    /**
     * 修改插件扩展表
     */
    @PostMapping(value = "/modPluginExt")
    public
    @BusiResponseBody
    RspBO modPluginExt(@RequestBody PluginMultiHpartyCheckReqBO pluginMultiHpartyCheckReqBO) {
        logger.debug("》》》》》》入参：{}", pluginMultiHpartyCheckReqBO);
        //做空值判断
        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getPluginHpartyCheckId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        // appRegion must have exactly two entries, the app id and the region code, matching what
        // getPluginExtInfo returns. A null or one-element array is rejected here, before index 1
        // is read below.
        if (pluginMultiHpartyCheckReqBO.getAppRegion() == null || pluginMultiHpartyCheckReqBO.getAppRegion().length != 2) {
            throw new ZTBusinessException("未指定分区");
        }
        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getClientId())) {
            throw new ZTBusinessException("未指定客户端id");
        }
        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定token刷新路径");
        }

        if (StringUtils.isEmpty(pluginMultiHpartyCheckReqBO.getRefreshInterval())) {
            throw new ZTBusinessException("未指定定时刷新表达式");
        }

        // The refresh schedule is stored only if CronCheckUtil accepts it, so every saved row
        // holds an expression that utility can parse.
        boolean isValid = CronCheckUtil.isValidExpression(pluginMultiHpartyCheckReqBO.getRefreshInterval());
        if (!isValid) {
            //表达式不合法
            throw new ZTBusinessException("定时任务表达式不合法！");
        }
        // The task switch is required, but its value is not interpreted here; it is copied into
        // the persistence object.
        if (pluginMultiHpartyCheckReqBO.getTaskSwitch() == null) {
            throw new ZTBusinessException("未刷新任务开关");
        }

        PluginMultiHpartyCheckPO pluginMultiHpartyCheckPO = BeanMapper.map(pluginMultiHpartyCheckReqBO, PluginMultiHpartyCheckPO.class);
        // Only the second element, the region code, is written into the row. The app id in the
        // first element is not stored by this method.
        pluginMultiHpartyCheckPO.setRegionCode(pluginMultiHpartyCheckReqBO.getAppRegion()[1]);
        // The update is keyed by pluginHpartyCheckId, which was checked as non-empty above.
        pluginMultiHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginMultiHpartyCheckPO);
        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 修改token扩展表
     */
    @PostMapping(value = "/modTokenExt")
    public
    @BusiResponseBody
    RspBO modTokenExt(@RequestBody MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        logger.debug("》》》》》》入参：{}", multiHpartyCheckTokenReqBO);
        //做空值判断
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getHpartyCheckTokenId())) {
            return RspBO.error("未指定需要修改的记录");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getCompanyName())) {
            throw new ZTBusinessException("未指定组织名");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getOrgId())) {
            throw new ZTBusinessException("未指定组织Id");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getUsername())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getPassword())) {
            throw new ZTBusinessException("未指定密码");
        }
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = BeanMapper.map(multiHpartyCheckTokenReqBO, MultiHpartyCheckTokenPO.class);
        // The update time is stamped on the server, so any value the client sends is replaced.
        multiHpartyCheckTokenPO.setUpdateTime(new Date());
        // The request's username and password differ in name from the entity's userName and
        // userPassword. Name-based mapping would not carry them over, so they are copied by hand.
        multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
        multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());
        multiHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO);
        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    /**
     * 新增token扩展表
     */
    @PostMapping(value = "/addTokenExt")
    public
    @BusiResponseBody
    RspBO addTokenExt(@RequestBody MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        logger.debug("》》》》》》入参：{}", multiHpartyCheckTokenReqBO);

        //做空值判断
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getClientId())) {
            throw new ZTBusinessException("未指定客户端id");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getClientSecret())) {
            throw new ZTBusinessException("未指定客户端秘钥");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getTokenPath())) {
            throw new ZTBusinessException("未指定调用路径");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getCompanyName())) {
            throw new ZTBusinessException("未指定组织名");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getOrgId())) {
            throw new ZTBusinessException("未指定组织Id");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getUsername())) {
            throw new ZTBusinessException("未指定用户名");
        }
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getPassword())) {
            throw new ZTBusinessException("未指定密码");
        }
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = BeanMapper.map(multiHpartyCheckTokenReqBO, MultiHpartyCheckTokenPO.class);

        multiHpartyCheckTokenPO.setUserName(multiHpartyCheckTokenReqBO.getUsername());
        multiHpartyCheckTokenPO.setUserPassword(multiHpartyCheckTokenReqBO.getPassword());

        //查询是否已插入
        MultiHpartyCheckTokenPO judgeOrgId = new MultiHpartyCheckTokenPO();
        judgeOrgId.setOrgId(multiHpartyCheckTokenPO.getOrgId());
        MultiHpartyCheckTokenPO judge = multiHpartyCheckTokenMapper.queryLimitOne(judgeOrgId);
        logger.debug(judge);
        if (judge == null) {
            // The create time is set only on this insert path. modTokenExt sets the update time
            // instead.
            multiHpartyCheckTokenPO.setCreateTime(new Date());
            multiHpartyCheckTokenMapper.insertSelective(multiHpartyCheckTokenPO);
            RspBO rspBO = RspBO.success(null);
            logger.debug("《《《《《《出参：{}", rspBO);
            return rspBO;
        }
        return RspBO.error("已存在");
    }

    /**
     * 删除token扩展表
     */
    @PostMapping(value = "/delTokenExt")
    public
    @BusiResponseBody
    RspBO delTokenExt(@RequestBody MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        logger.debug("》》》》》》入参：{}", multiHpartyCheckTokenReqBO);
        //做空值判断
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getHpartyCheckTokenId())) {
            // A missing token id returns an error response rather than throwing, like the other
            // record-id checks.
            return RspBO.error("未指定需要修改的记录");
        }
        //查询是否存在
        MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = new MultiHpartyCheckTokenPO();
        multiHpartyCheckTokenPO.setHpartyCheckTokenId(multiHpartyCheckTokenReqBO.getHpartyCheckTokenId());
        MultiHpartyCheckTokenPO judge = multiHpartyCheckTokenMapper.queryLimitOne(multiHpartyCheckTokenPO);
        logger.debug(judge);
        if (judge == null) {
            return RspBO.error("不存在");
        }
        // The delete uses the same id that the existence check used.
        multiHpartyCheckTokenMapper.deleteHpartyCheckTokenByHpartyCheckTokenId(multiHpartyCheckTokenPO.getHpartyCheckTokenId());
        RspBO rspBO = RspBO.success(null);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }


    /**
     * 手动刷新token
     */
    @PostMapping(value = "executeAll")
    public
    @BusiResponseBody
    RspBO executeAll(@RequestBody PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {

        // The plugin id selects which plugin's tokens the service refreshes on demand.
        if (StringUtils.isEmpty(pluginMultiHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件id");
        }
        return multiHpartyCheckService.executeAll(pluginMultiHpartyCheckTaskReqBO);
    }


    /**
     * 手动刷新单个token
     */
    @PostMapping(value = "execute")
    public
    @BusiResponseBody
    RspBO execute(@RequestBody PluginMultiHpartyCheckTokenTaskReqBO pluginMultiHpartyCheckTokenTaskReqBO) {
        // Refreshes a single token record identified by hpartyCheckTokenId. The request is passed
        // to the service unchanged.
        if (StringUtils.isEmpty(pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenId())) {
            throw new ZTBusinessException("未指定tokenid");
        }
        return multiHpartyCheckService.execute(pluginMultiHpartyCheckTokenTaskReqBO);
    }


    /**
     * 启动持续刷新任务
     */
    @PostMapping(value = "start")
    public
    @BusiResponseBody
    RspBO start(@RequestBody PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {
        // Starting the scheduled refresh requires only the plugin id. The service works out the
        // schedule and the switch from stored data.
        if (StringUtils.isEmpty(pluginMultiHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件id");
        }
        return multiHpartyCheckService.start(pluginMultiHpartyCheckTaskReqBO);
    }


    /**
     * 停止持续刷新任务
     */
    @PostMapping(value = "stop")
    public
    @BusiResponseBody
    RspBO stop(@RequestBody PluginMultiHpartyCheckTaskReqBO pluginMultiHpartyCheckTaskReqBO) {
        // Stopping is keyed by the same plugin id used to start the task.
        if (StringUtils.isEmpty(pluginMultiHpartyCheckTaskReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件id");
        }
        return multiHpartyCheckService.stop(pluginMultiHpartyCheckTaskReqBO);
    }


    /**
     * 按type新增、删除或修改组织信息
     */
    @PostMapping(value = "modifycompanymsg")
    public
    @BusiResponseBody
    ResponseVO modifycompanymsg(@RequestBody MultiHpartyCheckTokenReqBO multiHpartyCheckTokenReqBO) {
        // This endpoint reports validation failures as ResponseVO errors instead of RspBO. For
        // orgId and type it returns the error rather than throwing.
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getOrgId())) {
            return ResponseVO.error("未指定Orgid");
        }
        // This null check must come before the switch, because switching on a null enum value
        // throws NullPointerException.
        if (StringUtils.isEmpty(multiHpartyCheckTokenReqBO.getType())) {
            return ResponseVO.error("未指定type");
        }
        // put, delete and modify each go to the service method of the same name. Any other
        // constant falls through to an exception.
        switch (multiHpartyCheckTokenReqBO.getType()) {
            case put:
                return multiHpartyCheckService.put(multiHpartyCheckTokenReqBO);
            case delete:
                return multiHpartyCheckService.delete(multiHpartyCheckTokenReqBO);
            case modify:
                return multiHpartyCheckService.modify(multiHpartyCheckTokenReqBO);
            default:
                throw new ZTBusinessException("未指定type");
        }
    }


    /**
     * 按token id列表签入
     */
    @PostMapping(value = "checkIn")
    public
    @BusiResponseBody
    RspBO checkIn(@RequestBody PluginMultiHpartyCheckTokenListTaskReqBO
                              pluginMultiHpartyCheckTokenTaskReqBO) {
        // The body must be present and hold at least one token id. A null body, a null list or an
        // empty list throws before the service is called.
        if (pluginMultiHpartyCheckTokenTaskReqBO == null ||
                pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenIds() == null ||
                pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenIds().size() < 1) {
            throw new ZTBusinessException("未指定tokenid");
        }
        return multiHpartyCheckService.checkIn(pluginMultiHpartyCheckTokenTaskReqBO);
    }


    /**
     * 按token id列表签出
     */
    @PostMapping(value = "checkOut")
    public
    @BusiResponseBody
    RspBO checkOut(@RequestBody
                               PluginMultiHpartyCheckTokenListTaskReqBO
                                       pluginMultiHpartyCheckTokenTaskReqBO) {
        // Check-out applies the same rules as checkIn: a non-null body with a non-empty id list.
        if (pluginMultiHpartyCheckTokenTaskReqBO == null ||
                pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenIds() == null ||
                pluginMultiHpartyCheckTokenTaskReqBO.getHpartyCheckTokenIds().size() < 1) {
            throw new ZTBusinessException("未指定tokenid");
        }
        return multiHpartyCheckService.checkOut(pluginMultiHpartyCheckTokenTaskReqBO);
    }

}
