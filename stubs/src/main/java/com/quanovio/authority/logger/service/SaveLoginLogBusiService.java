/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the login log, table auth_stub_login_log.
 */
package com.quanovio.authority.logger.service;

import com.quanovio.authority.logger.bo.SaveLoginLogReqBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SaveLoginLogBusiService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public void saveLoginLog(SaveLoginLogReqBO reqBO) {
        jdbcTemplate.update("insert into auth_stub_login_log (login_name, login_system_type, auth_token, host, mac_os, browser,"
                + " tenant_id, login_time) values (?, ?, ?, ?, ?, ?, ?, now())", reqBO.getLoginName(), reqBO.getLoginSystemType(),
                reqBO.getAuthToken(), reqBO.getHost(), reqBO.getMacOs(), reqBO.getBrowser(), reqBO.getTenantId());
    }
}
