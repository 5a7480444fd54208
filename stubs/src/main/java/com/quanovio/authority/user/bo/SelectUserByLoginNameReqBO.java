/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a login name and password.
 */
package com.quanovio.authority.user.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectUserByLoginNameReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String type;
}
