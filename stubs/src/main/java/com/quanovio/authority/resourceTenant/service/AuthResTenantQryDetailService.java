/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a resource tenant: a tenant of table auth_stub_tenant; an empty answer when there is none.
 */
package com.quanovio.authority.resourceTenant.service;

import com.quanovio.authority.resourceTenant.bo.ResourceTenantReqBO;
import com.quanovio.authority.resourceTenant.bo.ResourceTenantRspBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AuthResTenantQryDetailService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public ResourceTenantRspBO qryResTenantDetail(ResourceTenantReqBO reqBO) {
        List<ResourceTenantRspBO> list = jdbcTemplate.query("select tenant_id res_tenant_id, tenant_name res_tenant_name"
                + " from auth_stub_tenant where tenant_id = ?", new BeanPropertyRowMapper<>(ResourceTenantRspBO.class), reqBO.getResTenantId());
        return list.isEmpty() ? new ResourceTenantRspBO() : list.get(0);
    }
}
