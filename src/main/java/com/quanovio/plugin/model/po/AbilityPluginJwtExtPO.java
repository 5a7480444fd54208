/*
 * Holds one plugin's JWT extension settings, keyed by plugin ID; Lombok generates accessors,
 * equals and hashCode, and the mapper uses this type for inserted rows and query conditions.
 */
package com.quanovio.plugin.model.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 插件-JWT扩展表
 */
@Data
public class AbilityPluginJwtExtPO implements Serializable {
    /**
     * 序列
    */
    private static final long serialVersionUID=1L;

    /**
     * 插件ID
     */
    private Long pluginId;

    /**
     * 服务租户ID
     */
    private Long appHirerId;

    /**
     * 应用编码
     */
    private String appCode;

    /**
     * 应用安全密钥
     */
    private String appSecret;

    /**
     * 增强校验
     */
    private Integer enhancedValidation;

    private String publicSecrets;	// 验签证书内容


}
