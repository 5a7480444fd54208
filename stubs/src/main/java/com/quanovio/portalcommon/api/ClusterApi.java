package com.quanovio.portalcommon.api;

import com.quanovio.portalcommon.model.bo.ClusterBO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's cluster API: answers from the portal stand-in table portal_cluster.
 */
@Service
public class ClusterApi {

    private final JdbcTemplate jdbcTemplate;

    public ClusterApi(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public ClusterBO qryClusterById(Long clusterId) {
        List<ClusterBO> list = jdbcTemplate.query("SELECT cluster_id, cluster_name FROM portal_cluster WHERE cluster_id = ?",
                new BeanPropertyRowMapper<>(ClusterBO.class), clusterId);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ClusterBO> qryAllCluster() {
        return jdbcTemplate.query("SELECT cluster_id, cluster_name FROM portal_cluster ORDER BY cluster_id", new BeanPropertyRowMapper<>(ClusterBO.class));
    }
}
