/*
 * MyBatis type handler that reads a column as a plain object and returns an empty string in place
 * of SQL NULL, so results from this handler are never null.
 */
package com.quanovio.plugin.uuid.common.util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

public class ObjectNullToEmptyHandler implements TypeHandler<Object> {

    @Override
    public void setParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        // only used for reading results; parameters are not bound here
    }

    @Override
    public Object getResult(ResultSet rs, String columnName) throws SQLException {
        Object o = rs.getObject(columnName);
        // Non-null values pass through unchanged in whatever Java type the driver returns, so
        // callers may see either a String or a driver type for the same column.
        return o==null?"":o;
    }

    @Override
    public Object getResult(ResultSet rs, int columnIndex) throws SQLException {
        Object o = rs.getObject(columnIndex);
        return o==null?"":o;
    }

    @Override
    public Object getResult(CallableStatement cs, int columnIndex) throws SQLException {
        Object o = cs.getObject(columnIndex);
        return o==null?"":o;
    }
}
