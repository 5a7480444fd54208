/*
 * Handles the ability extension point for plugin type demo. Add and delete return success(true),
 * and modify returns an AbilityPluginRspBO carrying the END step code. The ability-plugin query
 * instead returns the NEXT step code with a title, URL, component type and two maps built from the
 * request. Add, modify and delete wrap their bodies so that any exception is logged and rethrown
 * as ZTBusinessException with the same message.
 */
package com.quanovio.plugin.handler;

import com.google.common.collect.Maps;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 能力点发布时，接口定义
 */
@Component
@PluginTypeHandlerType(value = "demo", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class DemoPluginHandler extends AbstractPluginHandler<Object> {

    private static final Logger logger = LogManager.getLogger(DemoPluginHandler.class);

    /**
     * Path returned in the NEXT-step descriptor, naming where the follow-up call goes.
     */
    private static final String URL = "/ability/updateDemoPlugin";

    private static final String TITLE = "demo插件绑定关系扩展信息";

    private static final String COMPONENT_TYPE = "demo-plugin-binding";

    @Override
    public RspBO handleAdd(Object object) throws ZTBusinessException {
        try {
            //将插件新增操作处理逻辑放在这里，由插件进行实现
            return RspBO.success(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Unlike add and delete, this returns an AbilityPluginRspBO whose step code is END rather than
     * a plain boolean.
     */
    @Override
    public RspBO handleModify(Object object) throws ZTBusinessException {
        try {
            //将插件修改操作处理逻辑放在这里，由插件进行实现
            return RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO handleDelete(Object object) throws ZTBusinessException {
        try {
            //将插件删除操作处理逻辑放在这里，由插件进行实现
            return RspBO.success(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        // Raw maps: jsonMap holds the plugin and ability names, and paramMap holds the deploy IDs.
        // Values are copied as given, so null names or IDs become null map values.
        Map jsonMap = Maps.newHashMap();
        jsonMap.put("pluginName", abilityPluginReqBO.getPluginName());
        jsonMap.put("abilityName", abilityPluginReqBO.getAbilityName());
        Map paramMap = Maps.newHashMap();
        paramMap.put("abilityPluginDeployIds", abilityPluginReqBO.getAbilityPluginDeployIds());
        return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.NEXT.getCode(), URL, paramMap, jsonMap, COMPONENT_TYPE));
    }
}
