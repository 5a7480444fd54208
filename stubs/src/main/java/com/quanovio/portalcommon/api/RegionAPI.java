package com.quanovio.portalcommon.api;

import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.RegionFirstAddrBo;
import com.quanovio.portalcommon.model.bo.RegionPluginsBO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's region API: answers from the portal stand-in tables portal_region,
 * portal_ability, portal_plugin and portal_ability_plugin_deploy.
 */
@Service
public class RegionAPI {

    private final JdbcTemplate jdbcTemplate;

    public RegionAPI(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public RegionFirstAddrBo queryRegionFirstAddrByRegionCode(String regionCode) {
        List<RegionFirstAddrBo> list = jdbcTemplate.query("SELECT ip, port FROM portal_region WHERE region_code = ? ORDER BY region_id",
                new BeanPropertyRowMapper<>(RegionFirstAddrBo.class), regionCode);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<String> queryAbilitiesByRegionCode(String regionCode) {
        return jdbcTemplate.queryForList("SELECT DISTINCT a.ability_ename FROM portal_ability a JOIN portal_ability_plugin_deploy d"
                + " ON d.ability_id = a.ability_id WHERE d.region_code = ? ORDER BY a.ability_ename", String.class, regionCode);
    }

    public RegionPluginsBO queryPluginsByRegionCode(String regionCode) {
        RegionPluginsBO regionPluginsBO = new RegionPluginsBO();
        regionPluginsBO.setPlugins(jdbcTemplate.queryForList("SELECT DISTINCT p.plugin_ename FROM portal_plugin p JOIN portal_ability_plugin_deploy d"
                + " ON d.plugin_id = p.plugin_id WHERE d.region_code = ? ORDER BY p.plugin_ename", String.class, regionCode));
        regionPluginsBO.setPluginAbilities(jdbcTemplate.queryForList("SELECT DISTINCT CONCAT(p.plugin_ename, ':', a.ability_ename) FROM portal_ability_plugin_deploy d"
                + " JOIN portal_plugin p ON p.plugin_id = d.plugin_id JOIN portal_ability a ON a.ability_id = d.ability_id"
                + " WHERE d.region_code = ? ORDER BY 1", String.class, regionCode));
        return regionPluginsBO;
    }

    public RegionBO queryRegionByAppIdAndRegionCode(Long appId, String regionCode) {
        List<RegionBO> list = jdbcTemplate.query("SELECT region_id, region_code, region_name FROM portal_region WHERE app_id = ? AND region_code = ?",
                new BeanPropertyRowMapper<>(RegionBO.class), appId, regionCode);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Clusters where the plugin is deployed.
     */
    public List<Long> queryByPluginId(Long pluginId) {
        return jdbcTemplate.queryForList("SELECT DISTINCT cluster_id FROM portal_ability_plugin_deploy WHERE plugin_id = ? ORDER BY cluster_id",
                Long.class, pluginId);
    }
}
