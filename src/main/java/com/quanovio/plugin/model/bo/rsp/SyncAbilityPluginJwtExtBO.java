/*
 * Serializable carrier of a plugin id, appHirerId, appCode, appSecret, publicSecrets and an
 * enhanced-validation value; Lombok's @Data generates its accessors and equality.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class SyncAbilityPluginJwtExtBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long pluginId;

	private Long appHirerId;

	private String appCode;

	private String appSecret;

	private Integer enhancedValidation;

	private String publicSecrets;
}
