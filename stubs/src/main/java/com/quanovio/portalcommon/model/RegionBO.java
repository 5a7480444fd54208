package com.quanovio.portalcommon.model;


import lombok.Data;

/**
 * Stand-in for the portal library's region record.
 */
@Data
public class RegionBO {

    private Long regionId;

    private String regionCode;

    private String regionName;

}
