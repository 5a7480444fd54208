package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the portal library's gateway sync request.
 */
@Data
public class SyncDataReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long clusterId;

    private Long hirerId;

    private String firstLevel;

    private String secondLevel;

    private Long primaryId;
}
