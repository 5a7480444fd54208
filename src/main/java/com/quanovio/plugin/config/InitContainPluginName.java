/*
 * Holds the plugin type that sync messages must carry before their token data is applied.
 */
package com.quanovio.plugin.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class InitContainPluginName {
	public static final String TYPE = "containTokenHPC";
}
