/*
 * Hands out order IDs from a named row of the quanovio_order_sequence table, one at a time or in
 * blocks. Each call takes a pooled connection and turns off auto-commit. It then advances
 * current_value by step (or by step times the count), reads the row back with a locking select and
 * commits, so each caller gets the values its own update reserved. Batch results are rebuilt
 * backwards from the new current_value.
 */
package com.quanovio.plugin.db.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.quanovio.plugin.db.OrderSequence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OrderSequenceImpl implements OrderSequence{

    /**
     * 序列名称
     */
    private String sequenceName;

    private DruidDataSource dataSource;

    //query current_value for update
    private static final String QUERY_CURRENT_VALUE = "select current_value, step from quanovio_order_sequence where name = ? for update";

    /**
     * Advances by exactly one step; it runs before the query so the value read back is the one
     * just reserved.
     */
    private static final String UPDATE_CURRENT_VALUE = "update quanovio_order_sequence set current_value = current_value + step  where name = ?";

    /**
     * The multiplier is bound as the first parameter, so a batch of n moves the value by n steps
     * in one statement.
     */
    private static final String UPDATE_BATCH_CURRENT_VALUE = "update quanovio_order_sequence set current_value = current_value + (step * ?)  where name = ?";


    public OrderSequenceImpl(String sequenceName, DruidDataSource dataSource) {
        this.sequenceName = sequenceName;
        this.dataSource = dataSource;
    }

    @Override
    public long nextId() throws SQLException {
        long id = 0;
        try (DruidPooledConnection conn = dataSource.getConnection();
             PreparedStatement psUpdate = createUpdatePreparedStatement(conn);
             PreparedStatement psQuery = createPreparedStatement(conn);
        ) {
            // With auto-commit off, the update and the read form one transaction and the row stays
            // locked until commit, so concurrent callers cannot read the same value.
            conn.setAutoCommit(false);
            psUpdate.execute();
            try (ResultSet rs = psQuery.executeQuery();) {
                // No row means the sequence name is not defined; the update then changed nothing
                // and the call fails before commit.
                if (!rs.next()) {
                    throw new IllegalArgumentException("Can't find " + sequenceName + " from table quanovio_order_sequence, please create sequence. ");
                }
                id = rs.getLong("current_value");

                conn.commit();
            }
        }
        return id;
    }

    private PreparedStatement createUpdatePreparedStatement(DruidPooledConnection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(UPDATE_CURRENT_VALUE);
        ps.setString(1,sequenceName);
        return ps;
    }

    private PreparedStatement createPreparedStatement(DruidPooledConnection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(QUERY_CURRENT_VALUE);
        ps.setString(1,sequenceName);
        return ps;
    }

    @Override
    public long[] nextIds(int idNum) throws SQLException {
        long[] ids = null;
        try (DruidPooledConnection conn = dataSource.getConnection();
             PreparedStatement psUpdate = createUpdateBatchPreparedStatement(conn, idNum);
             PreparedStatement psQuery = createPreparedStatement(conn);
        ) {
            conn.setAutoCommit(false);
            psUpdate.execute();
            try (ResultSet rs = psQuery.executeQuery();) {
                if (!rs.next()) {
                    throw new IllegalArgumentException("Can't find " + sequenceName + " from table quanovio_order_sequence, please create sequence. ");
                }
                long id = rs.getLong("current_value");
                // The step is read back because the batch values are spaced by it rather than by
                // one.
                int step = rs.getInt("step");
                ids = batchIds(idNum, id, step);

                conn.commit();
            }
        }
        return ids;
    }

    /**
     * Fills the array backwards from the new top value: with id 130, step 10 and idNum 3, i=3 sets
     * ids[2]=130, i=2 sets ids[1]=120 and i=1 sets ids[0]=110. These are the three steps just
     * reserved above the old value 100; idNum 0 yields an empty array.
     */
    private static long[] batchIds(int idNum, long id, int step) {
        long[] ids = new long[idNum];
        for (int i=idNum;i>0;i--){
            ids[(i-1)] = (id - (step * (idNum-i)));
        }
        return ids;
    }

    private PreparedStatement createUpdateBatchPreparedStatement(DruidPooledConnection conn, int idNum) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(UPDATE_BATCH_CURRENT_VALUE);
        ps.setInt(1, idNum);
        ps.setString(2,sequenceName);
        return ps;
    }
}
