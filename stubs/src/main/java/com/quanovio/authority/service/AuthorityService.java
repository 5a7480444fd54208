/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user and its tenant, table auth_stub_user; null when there is none.
 */
package com.quanovio.authority.service;

import com.quanovio.authority.model.AuthorityUserInfoBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AuthorityService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public AuthorityUserInfoBO getUserInfoByUserId(String userId) {
        List<AuthorityUserInfoBO> list = jdbcTemplate.query("select user_id, tenant_id from auth_stub_user where user_id = ?",
                new BeanPropertyRowMapper<>(AuthorityUserInfoBO.class), userId);
        return list.isEmpty() ? null : list.get(0);
    }
}
