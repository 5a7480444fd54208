package com.quanovio.abilitycommon.api;

import com.quanovio.abilitycommon.model.bo.AppSecretBO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the gateway library's app API: an app's credentials in a cluster, from the portal
 * stand-in table portal_app (an app without a cluster belongs to every cluster).
 * The bean is named apart from the field name of either library's API, so fields named like it take
 * their bean by type.
 */
@Service("gatewayAppApi")
public class AppApi {

    private static final String SECRET = "SELECT app_secret, public_secrets FROM portal_app WHERE (cluster_id = ? OR cluster_id IS NULL) AND ";

    private final JdbcTemplate jdbcTemplate;

    public AppApi(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public AppSecretBO selectByAppCodeandClusterId(String appCode, Long clusterId) {
        return one(jdbcTemplate.query(SECRET + "app_code = ?", new BeanPropertyRowMapper<>(AppSecretBO.class), clusterId, appCode));
    }

    public AppSecretBO selectByAppIdandClusterId(Long appId, Long clusterId) {
        return one(jdbcTemplate.query(SECRET + "app_id = ?", new BeanPropertyRowMapper<>(AppSecretBO.class), clusterId, appId));
    }

    private static AppSecretBO one(List<AppSecretBO> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
