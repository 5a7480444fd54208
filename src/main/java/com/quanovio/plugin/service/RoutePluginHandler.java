/*
 * Manages the route binding for ability-plugin deployments: a plugin's up to four argument names
 * (argsFirst to argsFourth on its PluginRoutePO) are paired with column paths kept as
 * PluginRouteColumnPO rows per deployment. Add creates one column row per non-blank argument name
 * plus one PluginRouteExtPO row. Modify writes key/path pairs into those rows for several
 * deployments, then returns PluginRouteService's view of them, and delete removes both kinds of
 * row. handleGetAbilityPlugin reads the same column rows back to build form data showing which
 * arguments are visible, required and already filled.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.bo.req.PluginRouteColumnBO;
import com.quanovio.plugin.model.bo.req.RouteColumnsBO;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.QryPluginJsonService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 处理路由插件实现类
 */
@Component
@PluginTypeHandlerType(value = "route", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class RoutePluginHandler extends AbstractPluginHandler<Object> {
    private static final Logger log = LogManager.getLogger(RoutePluginHandler.class);

    /**
     * Passed with TITLE and STEP_ONE into the AbilityPluginRspBO that handleGetAbilityPlugin
     * returns.
     */
    private static final String URL = "/ability/updatePluginRouteColumn";
    /** 标题 */
    private static final String TITLE = "路由绑定关系扩展信息";
    /** 第一步 路由绑定关系扩展信息 */
    private static final String STEP_ONE = "plugin-binding-route-step-one";

    @Resource
    private PluginRouteMapper pluginRouteMapper;
    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;
    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Resource
    private QryPluginJsonService qryPluginJsonService;

    @Resource
    private PluginRouteService pluginRouteService;

    /**
     * Classpath JSON template handed to qryPluginJsonService.getAbilityPlugin on each
     * handleGetAbilityPlugin call.
     */
    @Value("classpath:static/data/ability-plugin-route.json")
    private org.springframework.core.io.Resource routeJson;

    /**
     * Every failure inside the try, including NumberFormatException and a null route row, is
     * rethrown as ZTBusinessException, the type named in rollbackFor, so under Spring's
     * transaction proxy the inserts already made are rolled back.
     */
    @Transactional(rollbackFor = ZTBusinessException.class)
    public RspBO handleAdd(Object paraMap) throws ZTBusinessException {
        try {
            log.debug("RoutePluginHandler.handleAdd：" + paraMap);
            Map<String, Object> objectMap=(Map)paraMap;
            // Concatenating with "" turns a missing key into the text "null": no "pluginId" gives
            // "null", Long.valueOf then throws NumberFormatException, and the add fails instead of
            // storing a null id.
            String abilityPluginDeployId = objectMap.get("abilityPluginDeployId") + "";
            String pluginId = objectMap.get("pluginId") + "";
            // 根据插件id获取插件拓展
            PluginRoutePO pluginRoutePO = new PluginRoutePO();
            pluginRoutePO.setPluginId(Long.valueOf(pluginId));
            // A null result from queryLimitOne makes the getArgsFirst call below throw, failing
            // the whole add.
            PluginRoutePO pluginRoutePO1 = pluginRouteMapper.queryLimitOne(pluginRoutePO);
            // Each non-blank argument name gets its own column row holding only the deployment id;
            // key and path are left for handleModify to fill. E.g. argsFirst and argsThird set,
            // the others blank, gives two column rows.
            if (StringUtils.isNotBlank(pluginRoutePO1.getArgsFirst())) {
                PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
                pluginRouteColumnPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
                pluginRouteColumnMapper.insertSelective(pluginRouteColumnPO);
            }
            if (StringUtils.isNotBlank(pluginRoutePO1.getArgsSecond())) {
                PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
                pluginRouteColumnPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
                pluginRouteColumnMapper.insertSelective(pluginRouteColumnPO);
            }
            if (StringUtils.isNotBlank(pluginRoutePO1.getArgsThird())) {
                PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
                pluginRouteColumnPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
                pluginRouteColumnMapper.insertSelective(pluginRouteColumnPO);
            }
            if (StringUtils.isNotBlank(pluginRoutePO1.getArgsFourth())) {
                PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
                pluginRouteColumnPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
                pluginRouteColumnMapper.insertSelective(pluginRouteColumnPO);
            }
            // One ext row is inserted whatever the argument names are; handleDelete removes it by
            // the same deployment id.
            PluginRouteExtPO pluginRouteExtPO = new PluginRouteExtPO();
            pluginRouteExtPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
            pluginRouteExtMapper.insertSelective(pluginRouteExtPO);
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Input is a map holding deployment ids under "abilityPluginDeployIds" plus any number of
     * argument-name to path entries; the same pairs are written to every listed deployment before
     * the refreshed view is returned.
     */
    @Transactional(rollbackFor = ZTBusinessException.class)
    public RspBO handleModify(Object paraMap) throws ZTBusinessException {
        try {
            // This throw, like the others in the try, is caught below and rethrown as a new
            // ZTBusinessException carrying the same message.
            if (Objects.isNull(paraMap)) {
                throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
            }
            Map<String, Object> map = (Map) paraMap;

            log.debug("RoutePluginHandler.handleModify：" + map);

            // 获取参数值
            List<Long> abilityPluginDeployIds = JSON.parseArray(map.get("abilityPluginDeployIds") + "", Long.class);
            // The ids arrive as JSON text; a missing key reaches parseArray as the text "null",
            // and a null or empty parsed list is rejected here.
            if (CollectionUtils.isEmpty(abilityPluginDeployIds)) {
                throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
            }
            // 移除部署id
            map.remove("abilityPluginDeployIds");

            // Removing the id key above changes the caller's map and must come before this loop so
            // that every remaining entry is an argument pair. E.g.
            // {"abilityPluginDeployIds":"[7,8]","orderNo":"$.body.no"} yields ids [7,8] and one
            // pair, orderNo to $.body.no.
            PluginRouteColumnBO pluginRouteColumnBO = new PluginRouteColumnBO();
            // 拼接参数
            List<RouteColumnsBO> routeColumnsBOList = Lists.newArrayList();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                RouteColumnsBO routeColumnsBO = new RouteColumnsBO();
                routeColumnsBO.setColumnKey(entry.getKey());
                // Values are stringified, so a null value is stored as the text "null".
                routeColumnsBO.setColumnPath(entry.getValue() + "");

                routeColumnsBOList.add(routeColumnsBO);
            }
            pluginRouteColumnBO.setRouteColumnsBOList(routeColumnsBOList);
            pluginRouteColumnBO.setAbilityPluginDeployIds(abilityPluginDeployIds);

            // One request object is shared by all deployments; its single deployment id ends up as
            // the last one whose first column row has a key.
            AbilityPluginReqBO abilityPluginReqBO=new AbilityPluginReqBO();
            // 更新每个能力插件信息
            for (Long abilityPluginDeployId : pluginRouteColumnBO.getAbilityPluginDeployIds()) {
                // 按照路由部署id查询列信息
                PluginRouteColumnPO pluginRouteColumnPO1 = new PluginRouteColumnPO();
                pluginRouteColumnPO1.setAbilityPluginDeployId(abilityPluginDeployId);
                List<PluginRouteColumnPO> pluginRouteColumnPOList = pluginRouteColumnMapper.queryByCond(pluginRouteColumnPO1);
                // A deployment with no column rows aborts the whole update, and the rollback
                // undoes what earlier deployments wrote.
                if (CollectionUtils.isEmpty(pluginRouteColumnPOList)) {
                    throw new ZTBusinessException("查询路由扩展信息为空");
                }
                // The first row's key alone decides the mode for all pairs of this deployment:
                // keyed rows are updated by deployment id, unkeyed placeholders are filled by
                // position.
                String columnKey = pluginRouteColumnPOList.get(0).getColumnKey();
                if (StringUtils.isNotEmpty(columnKey)) {
                    abilityPluginReqBO.setAbilityPluginDeployId(abilityPluginDeployId);
                }
                // In the unkeyed mode the i-th pair takes the primary key of the i-th row found
                // above, e.g. pairs [a,b] with rows [r1,r2] write a into r1 and b into r2; more
                // pairs than rows makes get throw IndexOutOfBoundsException, failing the update.
                for (RouteColumnsBO routeColumnsBO : pluginRouteColumnBO.getRouteColumnsBOList()) {
                    if (StringUtils.isNotEmpty(columnKey)) {
                        // BeanMapper copies the pair's columnKey and columnPath; with the
                        // deployment id added, updatePluginRouteColumnByAbilityPluginDeployId
                        // writes the row.
                        PluginRouteColumnPO pluginRouteColumnPO = BeanMapper.map(routeColumnsBO, PluginRouteColumnPO.class);
                        pluginRouteColumnPO.setAbilityPluginDeployId(abilityPluginDeployId);
                        pluginRouteColumnMapper.updatePluginRouteColumnByAbilityPluginDeployId(pluginRouteColumnPO);
                    } else {
                        // routeColumnId是主键id
                        PluginRouteColumnPO pluginRouteColumnPO2= pluginRouteColumnPOList.get(pluginRouteColumnBO.getRouteColumnsBOList().indexOf(routeColumnsBO));
                        PluginRouteColumnPO pluginRouteColumnPO3=BeanMapper.map(routeColumnsBO,PluginRouteColumnPO.class);
                        pluginRouteColumnPO3.setRouteColumnId(pluginRouteColumnPO2.getRouteColumnId());
                        pluginRouteColumnMapper.updatePluginRouteColumnByRouteColumnId(pluginRouteColumnPO3);
                    }
                }
            }
            // The full id list is set so that qryAbilityRouteExtPlugin covers every updated
            // deployment; its RspBO becomes this method's result.
            abilityPluginReqBO.setAbilityPluginDeployIds(pluginRouteColumnBO.getAbilityPluginDeployIds());
            return pluginRouteService.qryAbilityRouteExtPlugin(abilityPluginReqBO);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * The input must be a Long deployment id; any other type fails the cast and is rethrown as
     * ZTBusinessException. The ext row is deleted first, then the column rows, both matched by
     * that id.
     */
    public RspBO handleDelete(Object object) throws ZTBusinessException {
        try {
            Long abilityPluginDeployId = (Long) object;
            PluginRouteExtPO pluginRouteExtPO = new PluginRouteExtPO();
            pluginRouteExtPO.setAbilityPluginDeployId(abilityPluginDeployId);
            pluginRouteExtMapper.deletePluginRouteExtByPluginDeployId(pluginRouteExtPO);
            PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
            pluginRouteColumnPO.setAbilityPluginDeployId(abilityPluginDeployId);
            pluginRouteColumnMapper.deletePluginRouteColumnByPluginDeployId(pluginRouteColumnPO);
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * 处理获取能力插件信息,例如路由 接受前端传递的参数 返回插件模板json
     *
     * @param abilityPluginReqBO
     * @return
     * @throws ZTBusinessException
     */
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        // Not wrapped in try, so exceptions propagate unwrapped; a null route row from
        // queryLimitOne makes the first getArgsFirst call throw NullPointerException.
        log.debug("RoutePluginHandler.handleGetAbilityPlugin：" + abilityPluginReqBO);

        PluginRoutePO pluginRoutePO=new PluginRoutePO();
        pluginRoutePO.setPluginId(abilityPluginReqBO.getPluginId());
        // The four argument names on this row drive every part of the response built below.
        PluginRoutePO pluginRoutePO1=pluginRouteMapper.queryLimitOne(pluginRoutePO);

        qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, routeJson);
        // jsonMap is the form payload. For each of the four arguments it holds the name when
        // non-blank, plus Hidden and Required flags that are always opposite to each other. A
        // Value entry is added further down.
        Map jsonMap = Maps.newHashMap();
        // 插件名称
        jsonMap.put("pluginName", abilityPluginReqBO.getPluginName());
        // 能力名称
        jsonMap.put("abilityName", abilityPluginReqBO.getAbilityName());
        // 前端当前扩展字段是否隐藏 true-隐藏 false-显示
        // 当前扩展字段的key值
        // 当前扩展字段是否必填
        if (StringUtils.isNotBlank(pluginRoutePO1.getArgsFirst())) {
            // 不隐藏
            jsonMap.put("argsFirst", pluginRoutePO1.getArgsFirst());
            jsonMap.put("argsFirstHidden", false);
            jsonMap.put("argsFirstRequired", true);
        } else {
            // 隐藏
            jsonMap.put("argsFirstHidden", true);
            jsonMap.put("argsFirstRequired", false);
        }
        if (StringUtils.isNotBlank(pluginRoutePO1.getArgsSecond())) {
            // 不隐藏
            jsonMap.put("argsSecond", pluginRoutePO1.getArgsSecond());
            jsonMap.put("argsSecondHidden", false);
            jsonMap.put("argsSecondRequired", true);
        } else {
            // 隐藏
            jsonMap.put("argsSecondHidden", true);
            jsonMap.put("argsSecondRequired", false);
        }
        if (StringUtils.isNotBlank(pluginRoutePO1.getArgsThird())) {
            // 不隐藏
            jsonMap.put("argsThird", pluginRoutePO1.getArgsThird());
            jsonMap.put("argsThirdHidden", false);
            jsonMap.put("argsThirdRequired", true);
        } else {
            // 隐藏
            jsonMap.put("argsThirdHidden", true);
            jsonMap.put("argsThirdRequired", false);
        }
        if (StringUtils.isNotBlank(pluginRoutePO1.getArgsFourth())) {
            // 不隐藏
            jsonMap.put("argsFourth", pluginRoutePO1.getArgsFourth());
            jsonMap.put("argsFourthHidden", false);
            jsonMap.put("argsFourthRequired", true);
        } else {
            // 隐藏
            jsonMap.put("argsFourthHidden", true);
            jsonMap.put("argsFourthRequired", false);
        }
        // Spring's isEmpty counts a null deployment id as empty, so column rows are read only when
        // an id is given; without one, all four values are overwritten with "".
        if (!org.springframework.util.StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId())) {
            // 查询列表
            PluginRouteColumnPO pluginRouteColumnPO = new PluginRouteColumnPO();
            pluginRouteColumnPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
            List<PluginRouteColumnPO> pluginRouteColumnPOList = pluginRouteColumnMapper.queryByCond(pluginRouteColumnPO);
            // 遍历列表数据
            for (PluginRouteColumnPO pluginRouteColumnPO1 : pluginRouteColumnPOList) {
                String columnKey = pluginRouteColumnPO1.getColumnKey();
                String columnPath = pluginRouteColumnPO1.getColumnPath();
                // A row with a null key, such as an unfilled placeholder, sets "" for any of the
                // four values not yet set. A keyed row coming after it can still set its own value,
                // and values set before it are kept.
                if (columnKey == null) {
                    // 未赋值的使用空字符串
                    jsonMap.putIfAbsent("argsFirstValue", "");
                    jsonMap.putIfAbsent("argsSecondValue", "");
                    jsonMap.putIfAbsent("argsThirdValue", "");
                    jsonMap.putIfAbsent("argsFourthValue", "");
                } else {
                    // 与第一条相同
                    if (columnKey.equals(pluginRoutePO1.getArgsFirst())) {
                        jsonMap.put("argsFirstValue", columnPath);
                        // 与第二条相同
                    } else if (columnKey.equals(pluginRoutePO1.getArgsSecond())) {
                        jsonMap.put("argsSecondValue", columnPath);
                        // 与第三条相同
                    } else if (columnKey.equals(pluginRoutePO1.getArgsThird())) {
                        jsonMap.put("argsThirdValue", columnPath);
                        // 与第四条相同
                    } else if (columnKey.equals(pluginRoutePO1.getArgsFourth())) {
                        jsonMap.put("argsFourthValue", columnPath);
                    }
                }
            }
            // The single given id replaces the request's id list so that the returned paramMap
            // carries it, e.g. id 7 becomes [7].
            List<Long> list = Lists.newArrayList();
            list.add(abilityPluginReqBO.getAbilityPluginDeployId());
            abilityPluginReqBO.setAbilityPluginDeployIds(list);
        } else {
            // 使用空字符串覆盖
            jsonMap.put("argsFirstValue", "");
            jsonMap.put("argsSecondValue", "");
            jsonMap.put("argsThirdValue", "");
            jsonMap.put("argsFourthValue", "");
        }
        //路由配置渲染
        List<Map<String, String>> list = Lists.newArrayList();
        if (pluginRoutePO1.getArgsFirst() != null && pluginRoutePO1.getArgsFirst().length() > 0) {
            Map<String, String> map = Maps.newHashMap();
            map.put("key", pluginRoutePO1.getArgsFirst());
            map.put("label", pluginRoutePO1.getArgsFirst() + "路径");
            map.put("value", (String) jsonMap.get("argsFirstValue"));
            list.add(map);
        }
        if (pluginRoutePO1.getArgsSecond() != null && pluginRoutePO1.getArgsSecond().length() > 0) {
            Map<String, String> map = Maps.newHashMap();
            map.put("key", pluginRoutePO1.getArgsSecond());
            map.put("label", pluginRoutePO1.getArgsSecond() + "路径");
            map.put("value", (String) jsonMap.get("argsSecondValue"));
            list.add(map);
        }
        if (pluginRoutePO1.getArgsThird() != null && pluginRoutePO1.getArgsThird().length() > 0) {
            Map<String, String> map = Maps.newHashMap();
            map.put("key", pluginRoutePO1.getArgsThird());
            map.put("label", pluginRoutePO1.getArgsThird() + "路径");
            map.put("value", (String) jsonMap.get("argsThirdValue"));
            list.add(map);
        }
        if (pluginRoutePO1.getArgsFourth() != null && pluginRoutePO1.getArgsFourth().length() > 0) {
            Map<String, String> map = Maps.newHashMap();
            map.put("key", pluginRoutePO1.getArgsFourth());
            map.put("label", pluginRoutePO1.getArgsFourth() + "路径");
            map.put("value", (String) jsonMap.get("argsFourthValue"));
            list.add(map);
        }
        jsonMap.put("routeRenderConf", list);

        // 封装参数返回前端
        Map paramMap = Maps.newHashMap();
        // Without a deployment id the list is whatever the request already carried, possibly null.
        paramMap.put("abilityPluginDeployIds", abilityPluginReqBO.getAbilityPluginDeployIds());
        return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap, jsonMap, STEP_ONE));

    }


}
