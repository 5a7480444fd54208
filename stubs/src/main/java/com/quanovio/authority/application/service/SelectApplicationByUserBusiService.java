/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the applications a user may use, from table auth_stub_application (all of them; the seed grants every user all).
 */
package com.quanovio.authority.application.service;

import com.quanovio.authority.application.bo.ApplicationBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserReqBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserRspBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectApplicationByUserBusiService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectApplicationByUserRspBO selectApplicationByUser(SelectApplicationByUserReqBO reqBO) {
        SelectApplicationByUserRspBO rspBO = new SelectApplicationByUserRspBO();
        rspBO.setApplicationBOS(jdbcTemplate.query("select app_code application_code, app_name application_name, url, is_ext"
                + " from auth_stub_application order by sort", new BeanPropertyRowMapper<>(ApplicationBO.class)));
        return rspBO;
    }
}
