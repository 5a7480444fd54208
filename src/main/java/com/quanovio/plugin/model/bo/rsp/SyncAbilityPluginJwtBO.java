/*
 * Serializable carrier of a plugin id, three path strings and an enhanced-validation value;
 * Lombok's @Data generates its accessors and equality.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class SyncAbilityPluginJwtBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long abilityPluginId;

	private String timestampPath;

	private String transIdPath;

	private String tokenPath;

	private Integer enhancedValidation;
}
