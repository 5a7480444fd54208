package com.quanovio.portalcommon.model.bo;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the portal library's plugin data pushed to the gateways of some clusters.
 */
@Data
public class PluginDataRspBO {

    private List<Long> clusterIds;

    private String pluginType;

    private String opr;

    private String data;

}
