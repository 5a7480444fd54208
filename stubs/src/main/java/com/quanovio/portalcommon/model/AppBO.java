package com.quanovio.portalcommon.model;


import lombok.Data;

/**
 * Stand-in for the portal library's app record.
 */
@Data
public class AppBO {

    private Long appId;

    private String appName;

    private String appCode;

}
