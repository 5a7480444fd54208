package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the portal library's plugin record.
 */
@Data
public class PluginRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String pluginName;

    private String pluginEname;

    private String pluginType;

    private Integer pluginNotice;

    private String regionCode;
}
