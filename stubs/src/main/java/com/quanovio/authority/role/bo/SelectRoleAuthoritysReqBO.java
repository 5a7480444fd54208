/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the user whose role authorities are asked for.
 */
package com.quanovio.authority.role.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectRoleAuthoritysReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String orgTreePath;
}
