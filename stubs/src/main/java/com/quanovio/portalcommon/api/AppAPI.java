package com.quanovio.portalcommon.api;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.bo.RspBO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's app API: answers from the portal stand-in tables portal_app and
 * portal_app_subscribe. An app registered without a tenant belongs to every tenant.
 */
@Service
public class AppAPI {

    private static final String APP_COLUMNS = "SELECT app_id, app_name, app_code FROM portal_app";

    private final JdbcTemplate jdbcTemplate;

    private final NamedParameterJdbcTemplate namedJdbcTemplate;

    public AppAPI(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate namedJdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.namedJdbcTemplate = namedJdbcTemplate;
    }

    public AppBO queryAppByRegionCode(Long tenantId, String regionCode) {
        return one(APP_COLUMNS + " WHERE (tenant_id = ? OR tenant_id IS NULL) AND region_code = ? ORDER BY app_id", tenantId, regionCode);
    }

    public AppBO queryAppByAppCode(Long tenantId, String appCode) {
        return one(APP_COLUMNS + " WHERE (tenant_id = ? OR tenant_id IS NULL) AND app_code = ? ORDER BY app_id", tenantId, appCode);
    }

    public AppBO queryAppByAppId(Long appId) {
        return one(APP_COLUMNS + " WHERE app_id = ?", appId);
    }

    /**
     * Apps of a hirer whose name and code contain the given texts (blank matches all).
     */
    public List<AppBO> queryAppByAppNameAndAppCode(String appName, String appCode, Long hirerId) {
        return jdbcTemplate.query(APP_COLUMNS + " WHERE (tenant_id = ? OR tenant_id IS NULL) AND app_name LIKE ? AND app_code LIKE ? ORDER BY app_id",
                new BeanPropertyRowMapper<>(AppBO.class), hirerId, like(appName), like(appCode));
    }

    /**
     * True when the app code is still free.
     */
    public RspBO<Boolean> checkAppCode(Long appId, String appCode) {
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM portal_app WHERE app_code = ? AND app_id <> ?",
                Integer.class, appCode, appId == null ? -1L : appId);
        return RspBO.success(count == 0);
    }

    public RspBO<Boolean> appRegiste(JSONObject app) {
        int rows = jdbcTemplate.update("INSERT INTO portal_app (app_name, app_code, tenant_id, attend) VALUES (?, ?, ?, 1)",
                app.getString("appName"), app.getString("appCode"), app.getLong("tenantId"));
        return RspBO.success(rows == 1);
    }

    public RspBO<Boolean> updateAttendIn(List<Long> appIds) {
        return RspBO.success(attend(appIds, 1) > 0);
    }

    public RspBO<Boolean> updateAttendOut(List<Long> appIds) {
        return RspBO.success(attend(appIds, 0) > 0);
    }

    public List<JSONObject> qryAppSubscribeListPageByCond(JSONObject cond) {
        int pageSize = cond.getIntValue("pageSize") > 0 ? cond.getIntValue("pageSize") : 10;
        int pageNo = Math.max(cond.getIntValue("pageNo"), 1);
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT ability_app_id AS abilityAppId, app_id AS appId, ability_id AS abilityId,"
                        + " subscribe_deploy_id AS subscribeDeployId FROM portal_app_subscribe WHERE app_id = ? ORDER BY ability_app_id LIMIT ? OFFSET ?",
                cond.getLong("appId"), pageSize, (long) (pageNo - 1) * pageSize);
        List<JSONObject> list = new ArrayList<>();
        rows.forEach(row -> list.add(new JSONObject(row)));
        return list;
    }

    public RspBO<Boolean> deleteAppSubscribe(List<JSONObject> subscribes) {
        int rows = 0;
        for (JSONObject subscribe : subscribes) {
            rows += jdbcTemplate.update("DELETE FROM portal_app_subscribe WHERE ability_app_id = ?", subscribe.getLong("abilityAppId"));
        }
        return RspBO.success(rows > 0);
    }

    public RspBO<Boolean> deleteApp(Long appId) {
        return RspBO.success(jdbcTemplate.update("DELETE FROM portal_app WHERE app_id = ?", appId) == 1);
    }

    private int attend(List<Long> appIds, int attend) {
        if (appIds == null || appIds.isEmpty()) {
            return 0;
        }
        return namedJdbcTemplate.update("UPDATE portal_app SET attend = :attend WHERE app_id IN (:ids)",
                Map.of("attend", attend, "ids", appIds));
    }

    private AppBO one(String sql, Object... args) {
        List<AppBO> list = jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(AppBO.class), args);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String like(String text) {
        return "%" + (text == null ? "" : text) + "%";
    }
}
