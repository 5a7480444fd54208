package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's push record the admin side leaves for a gateway node (code PLUGIN, NOTIFY or PROCESSED).
 */
@Data
public class RedisSyncDataBo {

    private String code;

    private String msg;

    private PluginDataRspBO pluginDataRspBO;

}
