package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * Stand-in for the gateway library's request plugin (kind B): the gateway calls doService on each
 * request of an ability the plugin is bound to, before forwarding it.
 */
public interface PluginB {

    void doService(MsgContext msgContext) throws AbilityException;
}
