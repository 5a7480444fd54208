/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * one application by code, from table auth_stub_application; null when there is none.
 */
package com.quanovio.authority.application.service;

import com.quanovio.authority.application.bo.ApplicationBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeReqBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeRspBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectByApplicationCodeBusiService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectByApplicationCodeRspBO selectByApplicationCode(SelectByApplicationCodeReqBO reqBO) {
        List<ApplicationBO> list = jdbcTemplate.query("select app_code application_code, app_name application_name, url, is_ext"
                + " from auth_stub_application where app_code = ?", new BeanPropertyRowMapper<>(ApplicationBO.class), reqBO.getApplicationCode());
        if (list.isEmpty()) {
            return null;
        }
        SelectByApplicationCodeRspBO rspBO = new SelectByApplicationCodeRspBO();
        rspBO.setApplicationBO(list.get(0));
        return rspBO;
    }
}
