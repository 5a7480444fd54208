/*
 * Each row ties one abilityPluginDeployId to one hpartyCheckTokenId, and
 * abilityPluginHpartyCheckId identifies the row itself; all three are nullable Longs.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力插件部署与G3Plus token记录的关联表 ability_plugin_g3plus_hparty_check
 */
@Data
public class AbilityPluginG3PlusHpartyCheckPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long abilityPluginHpartyCheckId;

    private Long abilityPluginDeployId;

    private Long hpartyCheckTokenId;
}
