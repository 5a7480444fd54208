package com.quanovio.abilitycommon.api;

import com.quanovio.abilitycommon.model.bo.RegionBO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the gateway library's region API, from the portal stand-in table portal_region.
 * The bean is named apart from the field name of either library's API, so fields named like it take
 * their bean by type.
 */
@Service("gatewayRegionApi")
public class RegionApi {

    private final JdbcTemplate jdbcTemplate;

    public RegionApi(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public RegionBO queryByRegionCode(String regionCode) {
        List<RegionBO> list = jdbcTemplate.query("SELECT region_id, region_code, region_name, region_type FROM portal_region WHERE region_code = ? ORDER BY region_id",
                new BeanPropertyRowMapper<>(RegionBO.class), regionCode);
        return list.isEmpty() ? null : list.get(0);
    }
}
