/*
 * Serializable response bean holding one plugin's check configuration: region, client credentials,
 * token path and header, refresh schedule, call protocol and task switch. Lombok generates
 * accessors, toString, and equals/hashCode over these fields only.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class PluginJdHpartyCheckRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginHpartyCheckId;
    private Long pluginId;
    private Long appId;
    private String regionCode;
    private String appRegionName;
    private String[] appRegion;
    private String clientId;
    private String clientSecret;
    private String tokenPath;
    private String refreshInterval;
    private Integer callProtocol;
    private String tokenHeader;
    private Integer taskSwitch;


}
