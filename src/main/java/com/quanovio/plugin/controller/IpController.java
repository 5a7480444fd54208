/*
 * Handles plugin IP whitelist records over HTTP. Most endpoints pass the request straight to
 * AbilityPluginExtIpService. The list endpoint first looks up the caller's tenant and the matching
 * apps through AuthorityService and AppAPI, then pages the service query with PageHelper. Plugin
 * info comes from the core PluginAPI. The add and update endpoints fill in the app code from
 * AppAPI, and the user id and time from the session and clock, before saving. Failed checks throw
 * ZTBusinessException, while an empty delete list returns an error response instead.
 */
package com.quanovio.plugin.controller;

import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.model.bo.req.AbilityPluginExtIpReqBO;
import com.quanovio.plugin.model.bo.req.DelExtIpReqBO;
import com.quanovio.plugin.model.bo.req.QueryWaitListReqBO;
import com.quanovio.plugin.model.bo.req.SaveExtIpReqBO;
import com.quanovio.plugin.model.bo.rsp.AbilityPluginExtIpRspBO;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;
import com.quanovio.plugin.service.AbilityPluginExtIpService;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;
import com.quanovio.portalcommon.util.IpCheckUtil;
import com.quanovio.portalcommon.util.SqlUtil;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/plugin/ip")
public class IpController {

    private static Logger logger = LogManager.getLogger(IpController.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    AppAPI appAPI;

    @Resource
    AbilityPluginExtIpService abilityPluginExtIpService;

    @Resource
    private AuthorityService authorityService;

    private static final String INPUT = "》》》》》》入参：{}";
    private static final String OUPUT = "《《《《《《出参：{}";

    /**
     * An empty plugin id, whether null or "", stops the request before PluginAPI is called, and
     * the core layer's answer is wrapped as a success whatever it holds.
     */
    @PostMapping(value = "/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO) {
        logger.debug(INPUT, pluginReqBO);
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());
        RspBO rspBO = RspBO.success(pluginRspBO);
        logger.debug(OUPUT, rspBO);
        return rspBO;
    }

    @PostMapping("/pluginExtInfoList")
    @BusiResponseBody
    public RspBO pluginExtInfoList(@RequestBody QueryWaitListReqBO queryWaitListReqBO) {

        // The logged-in user's tenant limits which apps are searched. Its id is held as text and
        // turned into a Long for AppAPI.
        AuthorityUserInfoBO authorityUserInfoBO = authorityService.getUserInfoByUserId(UserHolder.getUserId());

        Long hirerId = Long.valueOf(authorityUserInfoBO.getTenantId());

        logger.debug(INPUT, queryWaitListReqBO);
        if (StringUtils.isEmpty(queryWaitListReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        // Apps are matched by name and code within that tenant, and the whitelist query below runs
        // only over the apps found here.
        List<AppBO> appBOList = appAPI.queryAppByAppNameAndAppCode(queryWaitListReqBO.getAppName(), queryWaitListReqBO.getAppCode(), hirerId);
        List<AbilityPluginExtIpRspBO> abilityPluginExtIpRspBOList = new ArrayList<>();
        // With no matching app there is nothing to page, so an empty page with total 0 is returned
        // at the requested size and number, and the service is not called.
        if (appBOList == null || appBOList.size() <= 0) {
            RspPage rspPage = new RspPage(queryWaitListReqBO.getPageSize(), queryWaitListReqBO.getPageNo(), abilityPluginExtIpRspBOList, 0L);
            RspBO rspBO = RspBO.success(rspPage);
            logger.debug(OUPUT, rspBO);
            return rspBO;
        }

        // only plain column names and asc/desc go into the order by clause
        StringBuilder order = new StringBuilder();
        // For example, sortName create_time with sortOrder DESC gives "create_time DESC". The same
        // name with sortOrder up gives just "create_time". A sortName holding a space or quote, or
        // a null one, falls back to SqlUtil's default ordering.
        if (queryWaitListReqBO.getSortName() != null && queryWaitListReqBO.getSortName().matches("[A-Za-z0-9_.]+")) {
            order.append(queryWaitListReqBO.getSortName());
            if (queryWaitListReqBO.getSortOrder() != null && queryWaitListReqBO.getSortOrder().matches("(?i)asc|desc")) {
                order.append(" ");
                order.append(queryWaitListReqBO.getSortOrder());
            }
        } else {
            order.append(SqlUtil.getDefaultOrderBy());
        }

        // PageHelper's startPage pages the next query run on this thread, so it must stay directly
        // before queryIpWhiteList. The returned Page then carries the total row count used in the
        // response below.
        Page page = PageMethod.startPage(queryWaitListReqBO.getPageNo(), queryWaitListReqBO.getPageSize(), order.toString());
        abilityPluginExtIpRspBOList = abilityPluginExtIpService.queryIpWhiteList(queryWaitListReqBO.getPluginId(), queryWaitListReqBO.getClusterId(), appBOList);

        RspPage rspPage = new RspPage(queryWaitListReqBO.getPageSize(), queryWaitListReqBO.getPageNo(), abilityPluginExtIpRspBOList, page.getTotal());
        RspBO rspBO = RspBO.success(rspPage);
        logger.debug(OUPUT, rspBO);
        return rspBO;
    }


    @PostMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO pluginExtInfo(@RequestBody QueryWaitListReqBO queryWaitListReqBO) {
        logger.debug(INPUT, queryWaitListReqBO);
        // Only the whitelist record id is needed. An empty one is refused before the service
        // lookup.
        if (StringUtils.isEmpty(queryWaitListReqBO.getPluginIpId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        AbilityPluginExtIpRspBO abilityPluginExtIpRspBO = abilityPluginExtIpService.queryPluginExtInfo(queryWaitListReqBO.getPluginIpId());

        RspBO rspBO = RspBO.success(abilityPluginExtIpRspBO);
        logger.debug(OUPUT, rspBO);
        return rspBO;
    }


    @PostMapping("/addPluginExt")
    @BusiResponseBody
    public RspBO addPluginExt(@RequestBody SaveExtIpReqBO saveExtIpReqBO) {

        return abilityPluginExtIpService.addPluginExt(saveExtIpReqBO);
    }

    @PostMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody SaveExtIpReqBO saveExtIpReqBO) {

        return abilityPluginExtIpService.modPluginExt(saveExtIpReqBO);
    }

    @PostMapping("/delPluginExt")
    @BusiResponseBody
    public RspBO delPluginExt(@RequestBody DelExtIpReqBO delExtIpReqBO) {
        logger.debug(INPUT, delExtIpReqBO);

        // An empty id list returns an error response rather than throwing, so nothing reaches the
        // service.
        if (delExtIpReqBO.getPluginIpIds().size() < 1) {
            return RspBO.error("请指定需要删除的记录");
        }
        Integer count = abilityPluginExtIpService.deleteAbilityPluginExtIpByIds(delExtIpReqBO.getPluginIpIds());
        // Fewer deleted rows than ids given counts as a failure. For example, 3 ids with 2 rows
        // deleted throws 删除失败.
        if (count < delExtIpReqBO.getPluginIpIds().size()) {
            throw new ZTBusinessException("删除失败");
        }
        RspBO rspBO = RspBO.success(null);
        logger.debug(OUPUT, rspBO);
        return rspBO;
    }


    @PostMapping("/qryIpListPage")
    @BusiResponseBody
    public RspBO qryIpListPage(@RequestBody AbilityPluginExtIpReqBO abilityPluginExtIpReqBO){
        return abilityPluginExtIpService.qryIpListPage(abilityPluginExtIpReqBO);
    }

    /**
     * 增加ip记录
     * @param abilityPluginExtIpPO
     * @param httpServletRequest
     * @return
     */
    @PostMapping("/addIp")
    @BusiResponseBody
    public RspBO addIp(@RequestBody AbilityPluginExtIpPO abilityPluginExtIpPO, HttpServletRequest httpServletRequest) {

        // The named fields are checked first, before the IP address and before AppAPI is called.
        ValidBatchUtils.isNotEmpty(abilityPluginExtIpPO, new String[]{"appId", "ipWhileList", "projectId", "environmentId"});

        if(!IpCheckUtil.isIPAddress(abilityPluginExtIpPO.getIpWhileList())){
            throw new ZTBusinessException("ip不合法");
        }

        // The app code is taken from the app record for appId rather than from the request, so the
        // stored code follows the app.
        abilityPluginExtIpPO.setAppCode(appAPI.queryAppByAppId(abilityPluginExtIpPO.getAppId()).getAppCode());
        // The creator is the userId attribute held in the HTTP session, cast to Long.
        abilityPluginExtIpPO.setCreateUserId((Long) httpServletRequest.getSession().getAttribute("userId"));
        abilityPluginExtIpPO.setCreateTime(new Date());
        abilityPluginExtIpService.insertSelective(abilityPluginExtIpPO);
        return RspBO.success(null);
    }

    /**
     * 删除ip记录
     * @param abilityPluginExtIpPO
     * @return
     */
    @PostMapping("/deleteIp")
    @BusiResponseBody
    public RspBO deleteIp(@RequestBody AbilityPluginExtIpPO abilityPluginExtIpPO) {

        ValidBatchUtils.isNotEmpty(abilityPluginExtIpPO, new String[]{"pluginIpIds"});

        abilityPluginExtIpService.deleteAbilityPluginExtIpByIds(abilityPluginExtIpPO.getPluginIpIds());

        return RspBO.success(null);
    }

    /**
     * 修改ip记录
     * @param abilityPluginExtIpPO
     * @param httpServletRequest
     * @return
     */
    @PostMapping("/updateIp")
    @BusiResponseBody
    public RspBO updateIp(@RequestBody AbilityPluginExtIpPO abilityPluginExtIpPO, HttpServletRequest httpServletRequest) {

        // pluginIpId is required on top of the addIp fields, because it picks the row to update.
        ValidBatchUtils.isNotEmpty(abilityPluginExtIpPO, new String[]{"pluginIpId","appId", "ipWhileList", "projectId", "environmentId"});

        if(!IpCheckUtil.isIPAddress(abilityPluginExtIpPO.getIpWhileList())){
            throw new ZTBusinessException("ip不合法");
        }

        // As in addIp, the app code is refreshed from AppAPI. The updater id comes from the
        // session and the time from the clock.
        abilityPluginExtIpPO.setAppCode(appAPI.queryAppByAppId(abilityPluginExtIpPO.getAppId()).getAppCode());
        abilityPluginExtIpPO.setUpdateUserId((Long) httpServletRequest.getSession().getAttribute("userId"));
        abilityPluginExtIpPO.setUpdateTime(new Date());

        int i = abilityPluginExtIpService.updateAbilityPluginExtIpByPluginIpId(abilityPluginExtIpPO);
        // A count below 1 means no row matched pluginIpId, and that is reported as 修改ip失败.
        if(i < 1){
            throw new ZTBusinessException("修改ip失败");
        }
        return RspBO.success(null);
    }

}
