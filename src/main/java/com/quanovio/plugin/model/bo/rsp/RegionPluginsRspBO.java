/*
 * Holds two separate string lists, plugins and pluginAbilities; nothing here ties their lengths or
 * order together.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RegionPluginsRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> plugins;
    private List<String> pluginAbilities;
}
