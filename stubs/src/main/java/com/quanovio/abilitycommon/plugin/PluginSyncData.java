package com.quanovio.abilitycommon.plugin;

import com.quanovio.abilitycommon.model.bo.SyncDataBO;

import java.util.List;

/**
 * Stand-in for the gateway library's plugin data sync: the gateway asks each plugin to pull its
 * tables from the admin side (full, increment, increment of one ability).
 */
public interface PluginSyncData {

    void syncAll(List<SyncDataBO> list) throws Exception;

    void syncIncrement(List<SyncDataBO> list) throws Exception;

    void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception;
}
