package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the portal library's plugin query.
 */
@Data
public class PluginReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;
}
