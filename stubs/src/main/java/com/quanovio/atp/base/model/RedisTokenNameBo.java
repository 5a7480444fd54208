package com.quanovio.atp.base.model;

import lombok.Data;

/**
 * Stand-in for the platform base library's parts of a token's Redis key.
 */
@Data
public class RedisTokenNameBo {

    private String pluginType;

    private String pluginId;

    private String accId;

    private String oapKey;

    private String clusterId;
}
