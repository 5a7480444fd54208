/*
 * For every plugin of type route attached to the message's ability, this loads the route settings,
 * reads up to four values from the request object, and passes them to a route script run by
 * mngHelperService. The region code the script returns must name an existing region that is
 * deployed for the ability. That region is then written to the self-defined header. For gray
 * regions, the plugin's extension key/values are also merged into the header's custom map. Each
 * failure ends as an AbilityException built from E_PLUGIN_ERROR.
 */
package com.quanovio.plugin.service;

import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.api.PluginApi;
import com.quanovio.abilitycommon.api.RegionApi;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.js.MngHelperService;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 灰度路由控制
 */
@Service("routePluginService")
public class RoutePluginService implements PluginC {
    private static final Logger log = LogManager.getLogger(RoutePluginService.class);

    @Resource
    PluginRouteMapper pluginRouteMapper;
    @Resource
    PluginRouteColumnMapper pluginRouteColumnMapper;
    @Resource
    private RegionApi regionApi;

    @Resource
    PluginRouteExtMapper pluginRouteExtMapper;

    @Resource
    PluginApi pluginApi;

    @Resource
    private MngHelperService mngHelperService;


    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            // The match on "route" ignores case; with no such plugin the method returns before
            // reading anything else from the context.
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList().stream()
                    .filter(bo -> "route".equalsIgnoreCase(bo.getPluginType())).collect(Collectors.toList());
            /**
             * 未订购路由插件则直接跳过
             */
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                log.debug("灰度路由插件-未订购");
                return;
            }
            // Plugins are handled in list order, so when several route plugins apply, the region
            // set by the last one stays on the header.
            for (AbilityPluginBO abilityPluginBO : abilityPluginBOList) {
                Long pluginId = abilityPluginBO.getPluginId();
                PluginRoutePO pluginRoutePO = new PluginRoutePO();
                pluginRoutePO.setPluginId(pluginId);
                // The lookup is by pluginId alone, and a plugin with no route row stops the whole
                // call instead of being skipped.
                PluginRoutePO routeConfig = pluginRouteMapper.queryLimitOne(pluginRoutePO);
                if (Objects.isNull(routeConfig)) {
                    log.debug("该能力没有配置路由插件表（扩展表）");
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 该能力(%s)没有配置路由插件表（扩展表）").fillArgs(this.getClass().getSimpleName(), msgContext.getEsbAbility().getAbilityEname()));
                }
                // This one query object is reused for all four argument lookups: abilityPluginId
                // stays fixed and columnKey is overwritten before each query.
                PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
                pluginRouteColumnPO.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
                //得到参数value
                Map<String, String> map = Maps.newHashMap();
                // The request object is fetched once and shared by every path lookup below.
                Object reqObj = msgContext.getTlogReqHeader().getReqObj(msgContext);
                // Map keys follow the slot, not a count: if only the second and fourth names are
                // set, the map holds just args2 and args4. A null value becomes the text "null"
                // through String.valueOf.
                if (StringUtils.isNotBlank(routeConfig.getArgsFirst())) {
                    pluginRouteColumnPO.setColumnKey(routeConfig.getArgsFirst());
                    PluginRouteColumnPO columnConfig = pluginRouteColumnMapper.queryLimitOne(pluginRouteColumnPO);
                    Object value1 = ReflectBeanValueUtil.getValue(reqObj, columnConfig.getColumnPath());
                    String argValue = String.valueOf(value1);
                    map.put("args1", argValue);
                }
                if (StringUtils.isNotBlank(routeConfig.getArgsSecond())) {
                    pluginRouteColumnPO.setColumnKey(routeConfig.getArgsSecond());
                    PluginRouteColumnPO columnConfig = pluginRouteColumnMapper.queryLimitOne(pluginRouteColumnPO);
                    Object value2 = ReflectBeanValueUtil.getValue(reqObj, columnConfig.getColumnPath());
                    String argValue = String.valueOf(value2);
                    map.put("args2", argValue);
                }
                if (StringUtils.isNotBlank(routeConfig.getArgsThird())) {
                    pluginRouteColumnPO.setColumnKey(routeConfig.getArgsThird());
                    PluginRouteColumnPO columnConfig = pluginRouteColumnMapper.queryLimitOne(pluginRouteColumnPO);
                    Object value3 = ReflectBeanValueUtil.getValue(reqObj, columnConfig.getColumnPath());
                    String argValue = String.valueOf(value3);
                    map.put("args3", argValue);
                }
                if (StringUtils.isNotBlank(routeConfig.getArgsFourth())) {
                    pluginRouteColumnPO.setColumnKey(routeConfig.getArgsFourth());
                    PluginRouteColumnPO columnConfig = pluginRouteColumnMapper.queryLimitOne(pluginRouteColumnPO);
                    Object value4 = ReflectBeanValueUtil.getValue(reqObj, columnConfig.getColumnPath());
                    String argValue = String.valueOf(value4);
                    map.put("args4", argValue);
                }

                Object regionCode;
                try {
                    // The script function name is the ability's ename plus its version plus
                    // RouterFun, with dots turned into underscores: ename queryUser with version
                    // 1.0 gives queryUser1_0RouterFun.
                    String funName = msgContext.getEsbAbility().getAbilityEname() + msgContext.getEsbAbility().getAbilityVersion() + "RouterFun";
                    funName = funName.replace(".", "_");

                    // The script source comes from routeLogic, and the argument map is its only
                    // parameter.
                    regionCode = mngHelperService.evalRoute(funName, routeConfig.getRouteLogic(), new Object[]{map});

                } catch (Exception e) {
                    // Any exception from the script is wrapped with its message, so callers see
                    // one plugin error code.
                    log.warn("调用路由逻辑脚本异常:{}", e.getMessage());
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 调用路由逻辑脚本异常(%s)").fillArgs(this.getClass().getSimpleName(), e.getMessage()), e);
                }
                // The script result is cast to String. Any other type fails the cast and is
                // wrapped by the generic catch at the end.
                RegionBO targetRegionBO = regionApi.queryByRegionCode((String) regionCode);
                if (Objects.isNull(targetRegionBO)) {
                    log.debug("路由分区不存在,分区编码:{}", regionCode);
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 路由分区不存在,分区编码:%s").fillArgs(this.getClass().getSimpleName(), regionCode));
                }
                // Deployment is checked per ability and region id, so a region can exist yet still
                // be refused here.
                boolean checkRegionDeployFlag = pluginApi.checkRegionDeploy(abilityPluginBO.getAbilityId(), targetRegionBO.getRegionId());
                if (!checkRegionDeployFlag) {
                    log.debug("分区未部署,分区编码:{}", targetRegionBO.getRegionCode());
                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 分区未部署,分区编码:%s").fillArgs(this.getClass().getSimpleName(), targetRegionBO.getRegionCode()));
                }
                /*
                       如果当前头上的分区是空，或者和路由得到的分区不一致，将头上的分区替换为路由得到的分区
                 */
                RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
                // The header region is replaced only when it is absent or its regionId differs; an
                // equal id keeps the existing header object.
                if (Objects.isNull(regionBO) || !regionBO.getRegionId().equals(targetRegionBO.getRegionId())) {
                    msgContext.getSelfDefHeader().setRegionBO(targetRegionBO);
                }
                Integer regionType = targetRegionBO.getRegionType();
                // Only regions whose type equals the gray constant get the extension data copied.
                if (Constants.RegionType.GRAY.equals(regionType)) {
                    //灰度数据填充
                    PluginRouteExtPO pluginRouteExtPO = new PluginRouteExtPO();
                    pluginRouteExtPO.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
                    List<PluginRouteExtPO> pluginRouteExtPOList = pluginRouteExtMapper.queryByCond(pluginRouteExtPO);
                    // Collectors.toMap throws on a repeated extKey and on a null extValue, which
                    // makes the call fail through the generic catch.
                    Map<String, String> routeMap = pluginRouteExtPOList.stream().collect(Collectors.toMap(PluginRouteExtPO::getExtKey, PluginRouteExtPO::getExtValue));
                    Map<String, String> selfDefMap = msgContext.getSelfDefHeader().getSelfDefMap();
                    // With no existing map, the built map itself becomes the header map. Otherwise
                    // putAll lets the extension values overwrite existing entries with the same
                    // key.
                    if (Objects.isNull(selfDefMap)) {
                        //如果头上查询不到自定义map的话，直接塞进去
                        msgContext.getSelfDefHeader().setSelfDefMap(routeMap);
                    } else {
                        //如果头上能查询到自定义map 那么塞进去
                        selfDefMap.putAll(routeMap);
                    }
                }
            }
            log.debug("路由校验通过");
        } catch (AbilityException e) {
            // A plugin exception is logged and rethrown unchanged, so its code and text reach the
            // caller intact.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("路由插件执行错误", e);
            // Any other exception has its message appended to the plugin error text and is kept as
            // the cause.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> " + e.getMessage()).fillArgs(this.getClass().getSimpleName()), e);
        }
    }

}
