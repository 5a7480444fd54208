/*
 * Runs a message-processing plugin step that first checks whether the message's ability has
 * subscribed to the "demo" plugin type, and returns quietly if it has not. The processing between
 * the two debug logs is the place for the plugin's own work. Any failure is logged and surfaced as
 * an AbilityException: one already of that type is rethrown unchanged, and any other exception is
 * wrapped with the plugin error code and this class's name.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginB;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DemoPluginService implements PluginB {

    private static final Logger log = LogManager.getLogger(DemoPluginService.class);

    private static final String PLUGIN_TYPE = "demo";

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {

            // 判断是否订购了该插件
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList().stream()
                    .filter(bo -> PLUGIN_TYPE.equalsIgnoreCase(bo.getPluginType()))
                    .collect(Collectors.toList());
            // The type match ignores case, so a subscription typed "DEMO" or "Demo" also counts;
            // with no match the step does nothing.
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                log.debug("插件-未订购");
                return;
            }

            // 开始处理插件业务逻辑
            log.debug("处理插件业务逻辑开始");


            log.debug("处理插件业务逻辑结束");


        } catch (AbilityException e) {
            // This is already a domain error, so only its response description is logged and it is
            // rethrown as is, keeping its code for the caller.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any other exception is wrapped with the plugin error code, filled first with a
            // format text carrying the cause's message and then with this class's simple name; the
            // cause stays attached.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> " + e.getMessage())
                    .fillArgs(getClass().getSimpleName()), e);
        }
    }
}
