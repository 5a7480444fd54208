package com.quanovio.abilitycommon.model.bo.system;

import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the gateway library's gateway's own request header: caller app, target region, cluster, values for the supplier.
 */
@Data
public class SelfDefHeader {

    private AppBO app;

    private RegionBO regionBO;

    private Long clusterId;

    private Map<String, String> selfDefMap = new HashMap<>();

}
