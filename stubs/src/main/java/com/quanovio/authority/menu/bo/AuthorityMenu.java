/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a granted authority (button or role).
 */
package com.quanovio.authority.menu.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class AuthorityMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String title;
}
