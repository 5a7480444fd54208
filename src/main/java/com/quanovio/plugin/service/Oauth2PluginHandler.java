/*
 * Handles the oauth2 plugin at the ability position. The add, modify and delete handlers store
 * nothing: each one only logs a debug message and returns success with true.
 * handleGetAbilityPlugin always returns one fixed response built from TITLE and the END step code.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
@PluginTypeHandlerType(value = "oauth2", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class Oauth2PluginHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LogManager.getLogger(Oauth2PluginHandler.class);

    /**
     * 开放插件标题
     */
    private static final String TITLE = "oauth2绑定关系扩展信息";

    public RspBO handleAdd(Object oauth2BO) throws ZTBusinessException {
        // Any exception thrown inside is logged with its stack trace and rethrown as a
        // ZTBusinessException that keeps the same message.
        try {
            log.debug("oauth2插件不需要维护插件扩展关系！");
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    public RspBO handleModify(Object oauth2BO) throws ZTBusinessException {
        try {
            log.debug("ip插件不需要维护插件扩展关系！");
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    public RspBO handleDelete(Object oauth2BO) throws ZTBusinessException {
        try {
            log.debug("oauth2插件不需要维护插件扩展关系！");
            return RspBO.success(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * @param abilityPluginReqBO 请求
     */
    public RspBO<Object> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        // Takes no data from the request: the title and the END step code are fixed, and the other
        // four constructor arguments are null.
        return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.END.getCode(), null, null, null, null));
    }
}
