/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * users by login name, table auth_stub_user (password kept as SHA-256 hex); null when the name or password does not
 * match.
 */
package com.quanovio.authority.user.service;

import cn.hutool.crypto.digest.DigestUtil;

import com.quanovio.authority.user.bo.SelectUserByLoginNameReqBO;
import com.quanovio.authority.user.bo.SelectUserByLoginNameRspBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectUserByLoginNameService {

    private static final String SELECT = "select user_id, login_name, name, email, status, tenant_id, org_id, initial_password,"
            + " eff_date, exp_date from auth_stub_user where login_name = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectUserByLoginNameRspBO selectUserByLoginNameService(SelectUserByLoginNameReqBO reqBO) {
        if (reqBO.getPassword() == null) {
            return null;
        }
        return first(jdbcTemplate.query(SELECT + " and password = ?", new BeanPropertyRowMapper<>(SelectUserByLoginNameRspBO.class),
                reqBO.getUsername(), DigestUtil.sha256Hex(reqBO.getPassword())));
    }

    public SelectUserByLoginNameRspBO selectUserByNoPwdService(SelectUserByLoginNameReqBO reqBO) {
        return first(jdbcTemplate.query(SELECT, new BeanPropertyRowMapper<>(SelectUserByLoginNameRspBO.class), reqBO.getUsername()));
    }

    private static SelectUserByLoginNameRspBO first(List<SelectUserByLoginNameRspBO> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
