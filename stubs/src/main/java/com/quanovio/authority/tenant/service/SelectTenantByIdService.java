/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * one tenant, table auth_stub_tenant; null when there is none.
 */
package com.quanovio.authority.tenant.service;

import com.quanovio.authority.tenant.bo.TenantIdBO;
import com.quanovio.authority.tenant.bo.TenantRspBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectTenantByIdService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public TenantRspBO selectTenantById(TenantIdBO reqBO) {
        List<TenantRspBO> list = jdbcTemplate.query("select tenant_id, tenant_name, status from auth_stub_tenant where tenant_id = ?",
                new BeanPropertyRowMapper<>(TenantRspBO.class), reqBO.getTenantId());
        return list.isEmpty() ? null : list.get(0);
    }
}
