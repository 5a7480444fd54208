/*
 * Stores and serves the priority bound to each ability plugin deployment through
 * PluginPriorityMapper, and is registered as the "priority" handler for the ability extension
 * position. Adding inserts a row at the low default priority. Modifying writes the request's
 * values to every listed deployment ID inside one transaction, and deleting removes rows by
 * deployment ID. Reading loads base info from the bundled JSON, looks up the current priority and
 * returns a NEXT step carrying the /ability/updatePluginPriority path, while handleModify answers
 * with the END step.
 */
package com.quanovio.plugin.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.enums.PriorityEnum;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.model.bo.PluginPriorityBO;
import com.quanovio.plugin.model.po.PluginPriorityPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.QryPluginJsonService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.ValidBatchUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * @description:优先级规则
 */
@Component
// 处理类型和位置
@PluginTypeHandlerType(value = "priority", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class PriorityPluginHandler extends AbstractPluginHandler<Object> {
    private static final Logger log = LogManager.getLogger(PriorityPluginHandler.class);

    /**
     * URL, TITLE and COMPONENT_TYPE are used only in the handleGetAbilityPlugin response; URL is
     * the path mapped by AbilityPriorityController.
     */
    private final static String URL = "/ability/updatePluginPriority";
    private final static String TITLE = "优先级绑定关系扩展信息";
    private final static String COMPONENT_TYPE = "plugin-binding-priority";


    @Resource
    private QryPluginJsonService qryPluginJsonService;
    @Resource
    private PluginPriorityMapper pluginPriorityMapper;


    @Resource
    private AuthorityService authorityService;

    //加载配置文件
    @Value("classpath:static/data/ability-plugin-priority.json")
    private org.springframework.core.io.Resource priorityJson;

    @Override
    /**
     * 新增插件优先级
     */
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        //获取当前操作用户
        Long userId = Long.valueOf(UserHolder.getUserId());
        // The user ID is read before the try, so a failure there is not wrapped in
        // ZTBusinessException.
        try {
            log.debug("PriorityPluginHandler.handleAdd：" + object);
            //强制类型转换
            Map<String, Object> objectMap = (Map<String, Object>) object;

            //获取能力批次详情ID
            String abilityPluginDeployId = objectMap.get("abilityPluginDeployId") + "";
            //新建优先级插件对象
            PluginPriorityPO pluginPriorityPO = new PluginPriorityPO();
            // Concatenating with "" turns the map value into text first, so an Integer 42 becomes
            // "42" and then 42L. A missing key yields "null", which makes Long.valueOf throw, and
            // that error is rethrown as ZTBusinessException.
            pluginPriorityPO.setAbilityPluginDeployId(Long.valueOf(abilityPluginDeployId));
            //设置优先级为0(默认)
            pluginPriorityPO.setPriority(PriorityEnum.PRIORITY_LOW.getCode());

            pluginPriorityPO.setCreateTime(new Date());
            pluginPriorityPO.setCreateUserId(userId);
            pluginPriorityPO.setUpdateUserId(userId);
            pluginPriorityPO.setUpdateTime(new Date());

            //新增插件优先级
            pluginPriorityMapper.insertSelective(pluginPriorityPO);
            //返回
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Every failure inside the try, including bad casts and mapper errors, is logged and
            // rethrown as a ZTBusinessException that carries only the message.
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * rollbackFor names ZTBusinessException, and the catch below turns every exception into one.
     * Through Spring's transaction proxy, a failure on a later ID therefore undoes updates already
     * made for earlier IDs.
     */
    @Override
    @Transactional(rollbackFor = ZTBusinessException.class)
    /**
     * 批量修改插件优先级
     */
    public RspBO handleModify(Object object) throws ZTBusinessException {
        //获取当前操作用户
        Long userId = Long.valueOf(UserHolder.getUserId());
        try {
            log.debug("PriorityPluginHandler.handleModify：" + object);
            //强转PluginPriorityBO
            PluginPriorityBO pluginPriorityBO = (PluginPriorityBO) object;
            //判断插件优先级与能力插件ID是否为空
            ValidBatchUtils.isNotEmpty(pluginPriorityBO, "priority", "abilityPluginDeployIds");
            //遍历能力优先级关系
            for (Long abilityPluginDeployId : pluginPriorityBO.getAbilityPluginDeployIds()) {
                // A fresh PO is mapped for each ID, so every update carries the BO's mapped values
                // plus its own deployment ID and audit fields; IDs [3, 7] produce two updates, in
                // list order.
                PluginPriorityPO pluginPriorityPO = BeanMapper.map(pluginPriorityBO, PluginPriorityPO.class);
                pluginPriorityPO.setAbilityPluginDeployId(abilityPluginDeployId);
                pluginPriorityPO.setUpdateUserId(userId);
                pluginPriorityPO.setUpdateTime(new Date());
                //根据能力批次详情ID更新优先级
                pluginPriorityMapper.updatePluginPriorityByAbilityPluginDeployId(pluginPriorityPO);
            }
            //返回扩展信息步骤END,表示流程结束
            return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    /**
     * @description: 删除插件优先级
     */
    public RspBO handleDelete(Object object) throws ZTBusinessException {
        // The argument must be a Long deployment ID; any other type fails the cast and, like
        // mapper errors, is rethrown as ZTBusinessException.
        try {
            //获取能力批次详情ID
            Long abilityPluginDeployId = (Long) object;
            //根据能力批次详情ID删除插件优先级
            pluginPriorityMapper.deletePriorityByPluginDeployId(abilityPluginDeployId);
            //返回成功
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    /**
     * @description:
     * 获取扩展信息
     */
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        // The classpath ability-plugin-priority.json resource is passed to the JSON loader, whose
        // return value is not kept; the names put into jsonMap are read back from the request
        // object after that call.
        log.debug("查询能力优先级插件信息");
        //根据配置文件加载插件信息
        qryPluginJsonService.getAbilityPlugin(abilityPluginReqBO, priorityJson);
        //参数进行处理
        Map jsonMap = Maps.newHashMap();
        jsonMap.put("pluginName", abilityPluginReqBO.getPluginName());
        jsonMap.put("abilityName", abilityPluginReqBO.getAbilityName());
        //判断能力插件批次详情id是否为空
        if (!StringUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployId())) {
            // isEmpty on a Long is true only for null, so this branch runs whenever a deployment
            // ID is given, and that ID alone serves as the query example.
            PluginPriorityPO pluginPriorityPO = new PluginPriorityPO();
            pluginPriorityPO.setAbilityPluginDeployId(abilityPluginReqBO.getAbilityPluginDeployId());
            //查询一条优先级记录
            pluginPriorityPO = pluginPriorityMapper.queryLimitOne(pluginPriorityPO);
            //获取优先级
            jsonMap.put("priority", pluginPriorityPO.getPriority() + "");
            // The stored priority is sent as text, so 1 becomes "1", and the single deployment ID
            // is wrapped in a list to match the abilityPluginDeployIds list that handleModify
            // iterates.
            List<Long> list = Lists.newArrayList();
            //构造能力优先级集合
            list.add(abilityPluginReqBO.getAbilityPluginDeployId());
            //设置参数
            abilityPluginReqBO.setAbilityPluginDeployIds(list);
        } else {
            //设置优先级参数为空字符串
            jsonMap.put("priority", "");
        }
        //构造响应参数
        Map paramMap = Maps.newHashMap();
        // Without a deployment ID, priority is an empty string and abilityPluginDeployIds keeps
        // whatever list the request already carried, possibly null.
        paramMap.put("abilityPluginDeployIds", abilityPluginReqBO.getAbilityPluginDeployIds());

        return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap, jsonMap, COMPONENT_TYPE));
    }
}
