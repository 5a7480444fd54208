package com.quanovio.plugin.model.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * An account row with its plugin's refresh settings, for scheduling the refresh task at start.
 */
@Data
public class MultiHpartyCheckTokenVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String clientId;

    private String refreshInterval;

    private Integer taskSwitch;

    private Integer isRunning;
}
