package com.quanovio.portalcommon.api;

import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.model.bo.SyncDataReqBO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's plugin API: answers from the portal stand-in tables portal_plugin and
 * portal_ability_plugin_deploy (db/portal-stub.sql).
 */
@Service
public class PluginAPI {

    private static final String PLUGIN_COLUMNS = "SELECT p.plugin_id, p.plugin_name, p.plugin_ename, p.plugin_type, p.plugin_notice, p.region_code FROM portal_plugin p";

    private final JdbcTemplate jdbcTemplate;

    public PluginAPI(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public PluginRspBO getPluginInfo(Long pluginId) {
        return one(jdbcTemplate.query(PLUGIN_COLUMNS + " WHERE p.plugin_id = ?", new BeanPropertyRowMapper<>(PluginRspBO.class), pluginId));
    }

    public PluginRspBO getPluginInfoByAbilityPluginDeployId(Long abilityPluginDeployId) {
        return one(jdbcTemplate.query(PLUGIN_COLUMNS + " JOIN portal_ability_plugin_deploy d ON d.plugin_id = p.plugin_id WHERE d.ability_plugin_deploy_id = ?",
                new BeanPropertyRowMapper<>(PluginRspBO.class), abilityPluginDeployId));
    }

    public List<PluginRspBO> qryPluginIdByPluginType(String pluginType) {
        return jdbcTemplate.query(PLUGIN_COLUMNS + " WHERE p.plugin_type = ?", new BeanPropertyRowMapper<>(PluginRspBO.class), pluginType);
    }

    public void updateReginCodeByPluginId(Long pluginId, String regionCode) {
        jdbcTemplate.update("UPDATE portal_plugin SET region_code = ? WHERE plugin_id = ?", regionCode, pluginId);
    }

    /**
     * Deploy ids of the bindings in a cluster of a hirer, narrowed by ability and plugin where given.
     */
    public List<Long> getAbilityPluginDeployIds(Long clusterId, Long hirerId, Long abilityId, Long pluginId) {
        StringBuilder sql = new StringBuilder("SELECT ability_plugin_deploy_id FROM portal_ability_plugin_deploy WHERE cluster_id = ? AND hirer_id = ?");
        List<Object> args = new ArrayList<>(List.of(clusterId, hirerId));
        if (abilityId != null) {
            sql.append(" AND ability_id = ?");
            args.add(abilityId);
        }
        if (pluginId != null) {
            sql.append(" AND plugin_id = ?");
            args.add(pluginId);
        }
        return jdbcTemplate.queryForList(sql.append(" ORDER BY ability_plugin_deploy_id").toString(), Long.class, args.toArray());
    }

    /**
     * Plugins deployed in the request's cluster for its hirer; an increment (primaryId) names one plugin.
     */
    public List<Long> getPluginIds(SyncDataReqBO syncDataReqBO) {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT plugin_id FROM portal_ability_plugin_deploy WHERE cluster_id = ? AND hirer_id = ?");
        List<Object> args = new ArrayList<>(List.of(syncDataReqBO.getClusterId(), syncDataReqBO.getHirerId()));
        if (syncDataReqBO.getPrimaryId() != null) {
            sql.append(" AND plugin_id = ?");
            args.add(syncDataReqBO.getPrimaryId());
        }
        return jdbcTemplate.queryForList(sql.append(" ORDER BY plugin_id").toString(), Long.class, args.toArray());
    }

    private static <T> T one(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
