package com.quanovio.portalcommon.model;


import lombok.Data;

/**
 * Stand-in for the portal library's first gateway address of a region.
 */
@Data
public class RegionFirstAddrBo {

    private String ip;

    private String port;

}
