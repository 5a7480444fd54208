/*
 * Serializable data holder pairing two Long ids, with Lombok's @Data generating getters, setters,
 * equals, hashCode and toString.
 */
package com.quanovio.plugin.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 能力部署包Hparty鉴权参数表
 */
@Data
public class AbilityPluginContainHpartyCheckPO implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * 部署包Hparty鉴权参数表Id
     */
    private Long abilityPluginHpartyCheckId;

    /**
     * 能力部署包表ID
     */
    private Long abilityPluginDeployId;

}
