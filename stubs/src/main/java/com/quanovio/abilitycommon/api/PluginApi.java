package com.quanovio.abilitycommon.api;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the gateway library's plugin API: whether an ability is deployed in a region, from
 * the portal stand-in tables portal_ability_plugin_deploy and portal_region.
 * The bean is named apart from the field name of either library's API, so fields named like it take
 * their bean by type.
 */
@Service("gatewayPluginApi")
public class PluginApi {

    private final JdbcTemplate jdbcTemplate;

    public PluginApi(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public boolean checkRegionDeploy(Long abilityId, Long regionId) {
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM portal_ability_plugin_deploy d JOIN portal_region r"
                + " ON r.region_code = d.region_code WHERE d.ability_id = ? AND r.region_id = ?", Integer.class, abilityId, regionId);
        return count != null && count > 0;
    }
}
