/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the button authorities (menu_type B of auth_stub_menu, key = menu_code) granted to the user's roles, of one
 * application or all.
 */
package com.quanovio.authority.menu.service;

import com.quanovio.authority.menu.bo.AuthorityMenu;
import com.quanovio.authority.menu.bo.SelectAuthoritysMenuReqBO;
import com.quanovio.authority.menu.bo.SelectAuthoritysMenuRspBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectAuthoritysMenuService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectAuthoritysMenuRspBO selectAuthoritysMenuService(SelectAuthoritysMenuReqBO reqBO) {
        SelectAuthoritysMenuRspBO rspBO = new SelectAuthoritysMenuRspBO();
        rspBO.setAuthorityMenuList(jdbcTemplate.query("select distinct m.menu_code `key`, m.title from auth_stub_menu m"
                + " join auth_stub_role_menu rm on rm.menu_id = m.menu_id join auth_stub_user_role ur on ur.role_code = rm.role_code"
                + " where ur.user_id = ? and m.menu_type = 'B' and (? is null or m.app_code = ?)",
                new BeanPropertyRowMapper<>(AuthorityMenu.class), reqBO.getUserId(), reqBO.getApplicationCode(), reqBO.getApplicationCode()));
        return rspBO;
    }
}
