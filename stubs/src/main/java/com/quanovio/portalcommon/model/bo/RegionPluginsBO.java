package com.quanovio.portalcommon.model.bo;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the portal library's plugins deployed in a region.
 */
@Data
public class RegionPluginsBO {

    private List<String> plugins;

    private List<String> pluginAbilities;

}
