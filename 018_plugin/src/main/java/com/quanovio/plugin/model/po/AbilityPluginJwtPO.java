/*
 * Serializable record keyed by an ability plugin ID that holds paths locating the timestamp,
 * transaction ID and token, plus an enhanced-validation flag; Lombok generates accessors and
 * equality.
 */
package com.quanovio.plugin.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 能力插件-JWT扩展表
 */
@Data
public class AbilityPluginJwtPO implements Serializable {
    /**
     * 序列
    */
    private static final long serialVersionUID=1L;

    private Long abilityPluginId;
    /**
     * 时间戳
     */
    private String timestampPath;

    /**
     * 事务ID
     */
    private String transIdPath;

    /**
     * 令牌即token
     */
    private String tokenPath;

    /**
     * 增强校验
     */
    private Integer enhancedValidation;


}
