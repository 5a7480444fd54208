package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's sync request sent to the admin side.
 */
@Data
public class SyncDataBO {

    private Long clusterId;

    private Long hirerId;

    private String firstLevel;

    private String secondLevel;

    private Long primaryId;

}
