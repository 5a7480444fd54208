/*
 * Serves the oauth2 plugin type at the ability extension point, where oauth2 keeps no extension
 * relations of its own. The add, modify and delete hooks each only log a debug line and return a
 * success result of true, so callers see them succeed with no stored change. Ability plugin lookup
 * returns a response at the END step, carrying the title and no further data.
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
@PluginTypeHandlerType(value = "oauth2",position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class Oauth2PluginHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LogManager.getLogger(Oauth2PluginHandler.class);
    /**
     * Title placed in the ability plugin response built by handleGetAbilityPlugin.
     */
    private static final String TITLE = "oauth2绑定关系扩展信息";

    public RspBO handleAdd(final Object oauth2BO) throws ZTBusinessException {

        // The try block covers only the logging and the result. Any exception is logged with its
        // stack trace and rethrown as a ZTBusinessException carrying the same message.
        try {
            log.debug("oauth2插件不需要维护插件扩展关系！");
            return RspBO.success(true);

        } catch (Exception e) {
            //记录详细错误日志
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    public RspBO handleModify(final Object oauth2BO) throws ZTBusinessException {
        try {
            log.debug("ip插件不需要维护插件扩展关系！");
            return RspBO.success(true);

        } catch (Exception e) {
            //记录详细错误日志
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }

    /**
     * Oauth2不需要维护插件扩展关系
     */
    public RspBO handleDelete(final Object oauth2BO) throws ZTBusinessException {
        try {
            log.debug("oauth2插件不需要维护插件扩展关系！");
            return RspBO.success(true);

        } catch (Exception e) {
            //记录详细错误日志
            log.error(e.getMessage(), e);
            throw new ZTBusinessException(e.getMessage());
        }
    }


    /**
     * oauth2没有绑定扩展过程
     */
    public RspBO<Object> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {

        // The four null arguments leave the remaining response fields empty, and the END step code
        // marks the binding flow as finished at once.
        return RspBO.success(new AbilityPluginRspBO(TITLE, StepEnum.END.getCode(), null, null, null, null));
    }

}
