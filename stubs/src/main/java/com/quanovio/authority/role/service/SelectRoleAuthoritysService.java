/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the user's roles as authorities (key = role code), tables auth_stub_role and auth_stub_user_role.
 */
package com.quanovio.authority.role.service;

import com.quanovio.authority.menu.bo.AuthorityMenu;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysReqBO;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysRspBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectRoleAuthoritysService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectRoleAuthoritysRspBO selectRoleAuthoritysService(SelectRoleAuthoritysReqBO reqBO) {
        SelectRoleAuthoritysRspBO rspBO = new SelectRoleAuthoritysRspBO();
        rspBO.setAuthorityMenuList(jdbcTemplate.query("select r.role_code `key`, r.role_name title from auth_stub_role r"
                + " join auth_stub_user_role ur on ur.role_code = r.role_code where ur.user_id = ?",
                new BeanPropertyRowMapper<>(AuthorityMenu.class), reqBO.getUserId()));
        return rspBO;
    }
}
