/*
 * Exposes POST endpoints under the configured ability context at /plugin/route that read and edit
 * plugin route records and look up per-region data. Plugin endpoints first check for a plugin or
 * route id. They then either call the plugin API or fetch or update a route record through the
 * route service, using BeanMapper to copy between request, persistence and response beans. Region
 * endpoints require a region code, query the region API and wrap the result in a success response.
 * Exceptions from region lookups are logged and turned into empty results rather than errors.
 * Every endpoint logs its input and output at debug level.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.model.bo.req.PluginRouteExtReqBO;
import com.quanovio.plugin.model.bo.req.RegionQueryReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginRouteExtRspBO;
import com.quanovio.plugin.model.bo.rsp.RegionAbilitiesRspBO;
import com.quanovio.plugin.model.bo.rsp.RegionAddrRspBO;
import com.quanovio.plugin.model.bo.rsp.RegionPluginsRspBO;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.plugin.service.PluginRouteService;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.RegionFirstAddrBo;
import com.quanovio.portalcommon.model.bo.PluginReqBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.RegionPluginsBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/plugin/route")
public class RouteController {

    private static Logger logger = LogManager.getLogger(RouteController.class);

    @Resource
    PluginAPI pluginAPI;

    @Resource
    PluginRouteService pluginRouteService;


    @Resource
    RegionAPI regionAPI;

    @PostMapping("/pluginInfo")
    @BusiResponseBody
    public RspBO getPluginInfo(@RequestBody PluginReqBO pluginReqBO){

        logger.debug("》》》》》》入参：{}",pluginReqBO);

        // A null or empty plugin id is rejected by throwing, so the plugin API is never called
        // without a key.
        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(pluginReqBO.getPluginId());


        RspBO rspBO = RspBO.success(pluginRspBO);

        logger.debug("《《《《《《出参：{}",rspBO);

        return rspBO;

    }


    @PostMapping("/pluginExtInfo")
    @BusiResponseBody
    public RspBO getPluginExtInfo(@RequestBody PluginReqBO pluginReqBO){

        logger.debug("》》》》》》入参：{}",pluginReqBO);

        if (StringUtils.isEmpty(pluginReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }

        // The probe record carries only the plugin id as the match condition, and the variable is
        // then overwritten with the service result, which is null when nothing matches.
        PluginRoutePO pluginRoutePO = new PluginRoutePO();
        pluginRoutePO.setPluginId(pluginReqBO.getPluginId());
        pluginRoutePO = pluginRouteService.queryLimitOne(pluginRoutePO);

        RspBO rspBO;

        // A missing route still yields a success response with a null payload, so callers must
        // read null data as no extension info rather than as a failure.
        if(pluginRoutePO != null){
            PluginRouteExtRspBO pluginRouteBO = BeanMapper.map(pluginRoutePO, PluginRouteExtRspBO.class);
            rspBO = RspBO.success(pluginRouteBO);
        }else{
            rspBO = RspBO.success(null);
        }

        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;

    }


    @PostMapping("/modPluginExt")
    @BusiResponseBody
    public RspBO modPluginExt(@RequestBody PluginRouteExtReqBO pluginRouteExtReqBO){

        logger.debug("》》》》》》入参：{}",pluginRouteExtReqBO);

        // Unlike the checks below, a missing route id returns an error response instead of
        // throwing; priority and route logic must both be non-null and non-empty before any update
        // is attempted.
        if(StringUtils.isEmpty(pluginRouteExtReqBO.getRouteId())){
            return RspBO.error("未指定需要修改的记录");
        }

        if(StringUtils.isEmpty(pluginRouteExtReqBO.getPriority())){
            throw new ZTBusinessException("未指定优先级");
        }

        if(StringUtils.isEmpty(pluginRouteExtReqBO.getRouteLogic())){
            throw new ZTBusinessException("未指定路有逻辑");
        }

        PluginRoutePO routePlugin = BeanMapper.map(pluginRouteExtReqBO, PluginRoutePO.class);

        // The mapped record's route id selects the row to update; a count below 1 means nothing
        // matched, for example an unknown route id, and is reported by throwing.
        Integer count = pluginRouteService.updatePluginRouteByRouteId(routePlugin);

        if(count < 1){
            throw new ZTBusinessException("更新失败");
        }



        RspBO rspBO = RspBO.success(null);

        logger.debug("《《《《《《出参：{}",rspBO);
        return rspBO;

    }


    @PostMapping("/queryRegionAddr")
    @BusiResponseBody
    public RspBO queryRegionAddr(@RequestBody RegionQueryReqBO regionQueryReqBO) {
        logger.debug("》》》》》》入参：{}", regionQueryReqBO);
        if (StringUtils.isEmpty(regionQueryReqBO.getRegionCode())) {
            return RspBO.error("分区编码不能为空");
        }
        // The response object is created before the lookup. If the region has no first address or
        // the lookup throws, the caller still gets a success response with an empty object whose
        // fields stay unset.
        RegionAddrRspBO regionAddrRspBO = new RegionAddrRspBO();
        try {
            RegionFirstAddrBo regionFirstAddrBo = regionAPI.queryRegionFirstAddrByRegionCode(regionQueryReqBO.getRegionCode());
            if (regionFirstAddrBo != null) {
                String address;
                if (regionFirstAddrBo.getPort() != null) {
                    address = regionFirstAddrBo.getIp() + ":" + regionFirstAddrBo.getPort();
                } else {
                    address = regionFirstAddrBo.getIp();
                }
                regionAddrRspBO.setRegionCode(regionQueryReqBO.getRegionCode());
                regionAddrRspBO.setAddress(address);
            }
        } catch (Exception e) {
            logger.error("查询分区落地地址失败", e);
        }
        RspBO rspBO = RspBO.success(regionAddrRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    @PostMapping("/queryAbilities")
    @BusiResponseBody
    public RspBO queryAbilities(@RequestBody RegionQueryReqBO regionQueryReqBO) {
        logger.debug("》》》》》》入参：{}", regionQueryReqBO);
        if (StringUtils.isEmpty(regionQueryReqBO.getRegionCode())) {
            return RspBO.error("分区编码不能为空");
        }
        RegionAbilitiesRspBO regionAbilitiesRspBO = new RegionAbilitiesRspBO();
        try {
            List<String> abilities = regionAPI.queryAbilitiesByRegionCode(regionQueryReqBO.getRegionCode());
            // A null list from the API is replaced by an empty list, and the catch block does the
            // same, so abilities is non-null in every success response.
            regionAbilitiesRspBO.setAbilities(abilities != null ? abilities : new ArrayList<>());
        } catch (Exception e) {
            logger.error("查询分区关联能力失败", e);
            regionAbilitiesRspBO.setAbilities(new ArrayList<>());
        }
        RspBO rspBO = RspBO.success(regionAbilitiesRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

    @PostMapping("/queryPlugins")
    @BusiResponseBody
    public RspBO queryPlugins(@RequestBody RegionQueryReqBO regionQueryReqBO) {
        logger.debug("》》》》》》入参：{}", regionQueryReqBO);
        if (StringUtils.isEmpty(regionQueryReqBO.getRegionCode())) {
            return RspBO.error("分区编码不能为空");
        }
        RegionPluginsRspBO regionPluginsRspBO = new RegionPluginsRspBO();
        try {
            RegionPluginsBO regionPluginsBO = regionAPI.queryPluginsByRegionCode(regionQueryReqBO.getRegionCode());
            if (regionPluginsBO != null) {
                // Each list is defaulted separately, so a result with plugins but null
                // pluginAbilities returns its plugins alongside an empty abilities list.
                regionPluginsRspBO.setPlugins(regionPluginsBO.getPlugins() != null ? regionPluginsBO.getPlugins() : new ArrayList<>());
                regionPluginsRspBO.setPluginAbilities(regionPluginsBO.getPluginAbilities() != null ? regionPluginsBO.getPluginAbilities() : new ArrayList<>());
            } else {
                regionPluginsRspBO.setPlugins(new ArrayList<>());
                regionPluginsRspBO.setPluginAbilities(new ArrayList<>());
            }
        } catch (Exception e) {
            // On failure both lists are set empty, so the response keeps the same shape as a
            // region with no bound plugins.
            logger.error("查询分区绑定插件失败", e);
            regionPluginsRspBO.setPlugins(new ArrayList<>());
            regionPluginsRspBO.setPluginAbilities(new ArrayList<>());
        }
        RspBO rspBO = RspBO.success(regionPluginsRspBO);
        logger.debug("《《《《《《出参：{}", rspBO);
        return rspBO;
    }

}
