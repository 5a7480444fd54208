/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user and the tenant it belongs to.
 */
package com.quanovio.authority.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class AuthorityUserInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long tenantId;
}
