package com.quanovio.atp.base.model;

import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the platform base library's token record kept in Redis for the gateway plugins.
 */
@Data
public class AbilityRedisTokenDataBo {

    private String pluginId;
    private String clientId;
    private String clientSecret;
    private String accName;
    private String callProtocol;
    private String tokenPath;
    private String token;
    private String refreshInterval;
    private Integer tokenPosition;
    private String time;
    private String hsn;
    private String orgId;
    private String companyName;
    private String regionCode;
    private String appends;
    private String scriptMap;
    private String rspBodyJson;
    private Boolean singleAccount;
    private Map<String, String> appendHeaders;
}
