/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the menus (menu_type M of auth_stub_menu) granted to the user's roles, of one application or all.
 */
package com.quanovio.authority.menu.service;

import com.quanovio.authority.menu.bo.AccessMenu;
import com.quanovio.authority.menu.bo.SelectAccessMenuReqBO;
import com.quanovio.authority.menu.bo.SelectAccessMenuRspBO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectAccessMenuService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SelectAccessMenuRspBO selectAccessMenuService(SelectAccessMenuReqBO reqBO) {
        SelectAccessMenuRspBO rspBO = new SelectAccessMenuRspBO();
        rspBO.setAccessMenuList(jdbcTemplate.query("select distinct m.menu_id, m.parent_id, m.app_code, m.menu_code, m.title, m.url,"
                + " m.menu_domain, m.sort from auth_stub_menu m join auth_stub_role_menu rm on rm.menu_id = m.menu_id"
                + " join auth_stub_user_role ur on ur.role_code = rm.role_code where ur.user_id = ? and m.menu_type = 'M'"
                + " and (? is null or m.app_code = ?) order by m.sort, m.menu_id", new BeanPropertyRowMapper<>(AccessMenu.class),
                reqBO.getUserId(), reqBO.getApplicationCode(), reqBO.getApplicationCode()));
        return rspBO;
    }
}
