/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user's button authorities.
 */
package com.quanovio.authority.menu.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SelectAuthoritysMenuRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AuthorityMenu> authorityMenuList;
}
