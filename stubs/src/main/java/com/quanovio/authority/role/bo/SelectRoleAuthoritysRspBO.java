/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user's roles as authorities.
 */
package com.quanovio.authority.role.bo;

import com.quanovio.authority.menu.bo.AuthorityMenu;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SelectRoleAuthoritysRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AuthorityMenu> authorityMenuList;
}
