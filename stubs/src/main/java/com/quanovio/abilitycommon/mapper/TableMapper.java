package com.quanovio.abilitycommon.mapper;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the gateway library's table helper: empties a plugin table before a full sync.
 */
@Component
public class TableMapper {

    private final JdbcTemplate jdbcTemplate;

    public TableMapper(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void trucateTableByName(String tableName) {
        if (!tableName.matches("\\w+")) {
            throw new IllegalArgumentException("表名不合法: " + tableName);
        }
        jdbcTemplate.execute("TRUNCATE TABLE " + tableName);
    }
}
