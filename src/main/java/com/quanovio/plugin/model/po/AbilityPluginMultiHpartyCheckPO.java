package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * A binding of a multiTokenHPC plugin to an ability deployment (table
 * atp_ability_plugin_multi_hparty_check).
 */
@Data
public class AbilityPluginMultiHpartyCheckPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long abilityPluginHpartyCheckId;

    private Long abilityPluginDeployId;
}
