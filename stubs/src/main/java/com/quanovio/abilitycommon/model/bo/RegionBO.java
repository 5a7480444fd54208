package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's region record.
 */
@Data
public class RegionBO {

    private Long regionId;

    private String regionCode;

    private String regionName;

    private Integer regionType;

}
