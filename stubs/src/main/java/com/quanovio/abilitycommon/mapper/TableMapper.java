package com.quanovio.abilitycommon.mapper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the gateway library's table helper: empties the gateway's copy of a plugin table before
 * a full sync. The gateway's tables live in their own database (mybatis.configuration-properties.gatewayDb),
 * apart from the admin tables of the same names.
 */
@Component
public class TableMapper {

    private final JdbcTemplate jdbcTemplate;

    private final String gatewayDb;

    public TableMapper(JdbcTemplate jdbcTemplate, @Value("${mybatis.configuration-properties.gatewayDb}") String gatewayDb) {
        this.jdbcTemplate = jdbcTemplate;
        this.gatewayDb = gatewayDb;
    }

    public void trucateTableByName(String tableName) {
        if (!tableName.matches("\\w+")) {
            throw new IllegalArgumentException("表名不合法: " + tableName);
        }
        jdbcTemplate.execute("TRUNCATE TABLE " + gatewayDb + "." + tableName);
    }
}
