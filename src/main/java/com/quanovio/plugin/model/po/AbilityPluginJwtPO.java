package com.quanovio.plugin.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class AbilityPluginJwtPO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long pluginJwtId;

	private Long abilityPluginDeployId;

	private String timestampPath;

	private String transIdPath;

	private String tokenPath;

	private Long createUserId;

	private Date createTime;

	private Long updateUserId;

	private Date updateTime;

	private Integer enhancedValidation;

	/**
	 * The gateway's key of a synced row (the admin row's abilityPluginDeployId); a condition
	 * carrying it reads the gateway's copy of the table.
	 */
	private Long abilityPluginId;
}
