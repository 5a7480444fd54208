/*
 * Handles the jdHpartyCheck plugin at the ability extension point. On add it stores a row tying a
 * check to the given plugin deployment, and on delete it removes the rows for that deployment,
 * both through the same mapper. handleAdd runs in a transaction, logs any failure and rethrows it
 * as ZTBusinessException carrying the original message.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mapper.AbilityPluginJdHpartyCheckMapper;
import com.quanovio.plugin.model.po.AbilityPluginJdHpartyCheckPO;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.ZookeeperAPI;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@PluginTypeHandlerType(value = "jdHpartyCheck", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class AbilityJdHpartyCheckHandler extends AbstractPluginHandler<Object> {
    private static final Logger log = LogManager.getLogger(AbilityJdHpartyCheckHandler.class);


    private final static String URL = "/ability/updatePluginHpartyCheck";
    private final static String TITLE = "落地校验绑定关系扩展信息";

    private static final String COMPONENT_TYPE = "plugin-binding-luodi";

    @Resource
    AbilityPluginJdHpartyCheckMapper abilityPluginJdHpartyCheckMapper;

    @Resource
    AbilityPluginDeployApi abilityPluginDeployApi;

    @Resource
    ZookeeperAPI zookeeperAPI;


    @Transactional
    @Override
    public RspBO handleAdd(final Object object) throws ZTBusinessException {
        try {
            // The payload must be a map; each id is turned into a string before parsing, so a
            // missing key becomes "null" and throws NumberFormatException, which the catch
            // rethrows.
            Map<String, Object> objectMap = (Map<String, Object>) object;
            Long abilityPluginDeployId = Long.parseLong(objectMap.get("abilityPluginDeployId") + "");
            Long pluginId = Long.valueOf(Long.parseLong(objectMap.get("pluginId") + ""));


            // The new row carries only the deployment id; pluginId is parsed but not stored here.
            AbilityPluginJdHpartyCheckPO abilityPluginJdHpartyCheckPO = new AbilityPluginJdHpartyCheckPO();
            abilityPluginJdHpartyCheckPO.setAbilityPluginDeployId(abilityPluginDeployId);

            abilityPluginJdHpartyCheckMapper.insertSelective(abilityPluginJdHpartyCheckPO);

            return RspBO.success(true);
        } catch (Exception e) {
            // The full stack trace stays in the log, while the caller sees only the message.
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    @Override
    public RspBO<Object> handleDelete(Object object) {
        // Unlike handleAdd, delete expects the deployment id itself as a Long; any other type
        // fails with a ClassCastException that nothing here catches.
        Long abilityPluginDeployId = (Long) object;

        abilityPluginJdHpartyCheckMapper.deleteHpartyCheckByPluginDeployId(abilityPluginDeployId);

        return RspBO.success(true);
    }


}
