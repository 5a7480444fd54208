/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * one organisation, table auth_stub_org; null when there is none.
 */
package com.quanovio.authority.organisation.service;

import com.quanovio.authority.organisation.bo.OrganisationIdReqBO;
import com.quanovio.authority.organisation.bo.RspOrganisationBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectOrganisationByOrgIdService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public RspOrganisationBO selectOrganisationByOrgId(OrganisationIdReqBO reqBO) {
        List<RspOrganisationBO> list = jdbcTemplate.query("select status, org_tree_path, title, field1, field4 from auth_stub_org"
                + " where org_id = ?", new BeanPropertyRowMapper<>(RspOrganisationBO.class), reqBO.getOrganisationId());
        return list.isEmpty() ? null : list.get(0);
    }
}
