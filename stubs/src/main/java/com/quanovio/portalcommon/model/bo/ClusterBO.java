package com.quanovio.portalcommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the portal library's cluster record.
 */
@Data
public class ClusterBO {

    private Long clusterId;

    private String clusterName;

}
