package com.quanovio.abilitycommon.model.bo;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the gateway library's plugin data pushed by the admin side.
 */
@Data
public class PluginDataRspBO {

    private List<Long> clusterIds;

    private String pluginType;

    private String opr;

    private Object data;

}
