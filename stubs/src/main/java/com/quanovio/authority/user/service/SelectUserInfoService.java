/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user's details, table auth_stub_user; null when there is none.
 */
package com.quanovio.authority.user.service;

import com.quanovio.authority.user.bo.SelectUserInfoReqBO;
import com.quanovio.authority.user.bo.SelectUserInfoRspBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectUserInfoService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectUserInfoRspBO selectUserInfo(SelectUserInfoReqBO reqBO) {
        List<SelectUserInfoRspBO> list = jdbcTemplate.query("select user_id, name, login_name, org_id, cellphone cell_phone, tenant_id,"
                + " type, email from auth_stub_user where user_id = ?", new BeanPropertyRowMapper<>(SelectUserInfoRspBO.class), reqBO.getUserId());
        return list.isEmpty() ? null : list.get(0);
    }
}
