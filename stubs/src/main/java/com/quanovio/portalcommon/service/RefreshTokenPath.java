package com.quanovio.portalcommon.service;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal library's token address helper: a token path is either a full URL or a
 * path on the first gateway address of the plugin's region (portal stand-in table portal_region).
 */
@Service
public class RefreshTokenPath {

    private final JdbcTemplate jdbcTemplate;

    public RefreshTokenPath(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Whether the region's gateways are checked in.
     */
    public Boolean getAttendStatus(String regionCode) {
        List<Integer> status = jdbcTemplate.queryForList("SELECT attend_status FROM portal_region WHERE region_code = ? ORDER BY region_id",
                Integer.class, regionCode);
        return !status.isEmpty() && Integer.valueOf(1).equals(status.get(0));
    }

    /**
     * The URL to call: the token path when it is a full URL, else the region address plus the path
     * (or the default suffix when the path is blank).
     */
    public String getAll(String tokenPath, String suffix, String regionCode) {
        if (tokenPath != null && tokenPath.startsWith("http")) {
            return tokenPath;
        }
        return getIpPort(tokenPath, suffix, regionCode);
    }

    /**
     * The region's address joined with the token path (or the suffix when the path is blank).
     */
    public String getIpPort(String tokenPath, String suffix, String regionCode) {
        String path = tokenPath == null || tokenPath.isBlank() ? suffix : tokenPath;
        if (path.startsWith("http")) {
            return path;
        }
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT ip, port FROM portal_region WHERE region_code = ? ORDER BY region_id", regionCode);
        if (rows.isEmpty()) {
            return path;
        }
        Object port = rows.get(0).get("port");
        return "http://" + rows.get(0).get("ip") + (port == null || port.toString().isEmpty() ? "" : ":" + port) + path;
    }
}
