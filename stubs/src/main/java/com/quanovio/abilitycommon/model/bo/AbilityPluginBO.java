package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's plugin bound to the called ability.
 */
@Data
public class AbilityPluginBO {

    private String pluginType;

    private Long pluginId;

    private Long abilityPluginId;

    private Long abilityId;

    private String regionCode;

    private Boolean dealJudgeRsp;

}
