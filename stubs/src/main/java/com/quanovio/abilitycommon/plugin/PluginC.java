package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * Stand-in for the gateway library's request plugin with an after step: doService before the
 * request is forwarded, doAfterService on the supplier's answer.
 */
public interface PluginC {

    void doService(MsgContext msgContext) throws AbilityException;

    default void doAfterService(MsgContext msgContext) {
    }
}
