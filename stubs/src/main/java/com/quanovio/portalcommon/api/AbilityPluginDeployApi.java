package com.quanovio.portalcommon.api;

import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's ability plugin deployment API: answers from the portal stand-in table
 * portal_ability_plugin_deploy.
 */
@Service
public class AbilityPluginDeployApi {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public AbilityPluginDeployApi(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<AbilityPluginDeployRspBO> qryAbilityPluginDeployById(List<Long> abilityPluginDeployIds) {
        if (abilityPluginDeployIds == null || abilityPluginDeployIds.isEmpty()) {
            return Collections.emptyList();
        }
        return jdbcTemplate.query("SELECT ability_plugin_deploy_id, ability_id, plugin_id, cluster_id FROM portal_ability_plugin_deploy"
                        + " WHERE ability_plugin_deploy_id IN (:ids)", Collections.singletonMap("ids", abilityPluginDeployIds),
                new BeanPropertyRowMapper<>(AbilityPluginDeployRspBO.class));
    }
}
