package com.quanovio.portalcommon.service;

import com.alibaba.fastjson.JSON;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Stand-in for the portal library's binding form loader: reads the handler's form JSON (a missing
 * file gives null) and fills the request's plugin and ability names of its binding from the portal
 * stand-in tables where the request has none.
 */
@Service
public class QryPluginJsonService {

    private final JdbcTemplate jdbcTemplate;

    public QryPluginJsonService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Object getAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO, Resource json) {
        Long deployId = abilityPluginReqBO.getAbilityPluginDeployId();
        if (deployId == null && !CollectionUtils.isEmpty(abilityPluginReqBO.getAbilityPluginDeployIds())) {
            deployId = abilityPluginReqBO.getAbilityPluginDeployIds().get(0);
        }
        if (deployId != null && (abilityPluginReqBO.getPluginName() == null || abilityPluginReqBO.getAbilityName() == null)) {
            List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT p.plugin_name, a.ability_name FROM portal_ability_plugin_deploy d"
                    + " JOIN portal_plugin p ON p.plugin_id = d.plugin_id JOIN portal_ability a ON a.ability_id = d.ability_id"
                    + " WHERE d.ability_plugin_deploy_id = ?", deployId);
            if (!rows.isEmpty()) {
                if (abilityPluginReqBO.getPluginName() == null) {
                    abilityPluginReqBO.setPluginName((String) rows.get(0).get("plugin_name"));
                }
                if (abilityPluginReqBO.getAbilityName() == null) {
                    abilityPluginReqBO.setAbilityName((String) rows.get(0).get("ability_name"));
                }
            }
        }
        if (json == null || !json.exists()) {
            return null;
        }
        try (InputStream in = json.getInputStream()) {
            return JSON.parse(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }
}
