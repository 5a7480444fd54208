package com.quanovio.abilitycommon.model.bo.system;

import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the gateway library's called ability and the plugins bound to it.
 */
@Data
public class EsbAbility {

    private Long abilityId;

    private String abilityName;

    private String abilityEname;

    private String abilityVersion;

    private Integer appCodeSource;

    private Boolean isAddToken;

    private List<AbilityPluginBO> abilityPluginBOList = new ArrayList<>();

}
